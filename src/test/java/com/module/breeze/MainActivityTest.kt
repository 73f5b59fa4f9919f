/*
 * Robolectric test that clicks the settings icon on MainActivity and checks which activity was
 * launched. The Compose rule finds the button by its content description. Robolectric's shadow
 * application records started intents instead of launching them.
 */
package com.module.breeze

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun settingsIconOpensSettings() {
        rule.onNodeWithContentDescription("Settings Icon").performClick()
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component?.className)
    }
}
