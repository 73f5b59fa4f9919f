/*
 * Robolectric tests for SettingsActivity, which lists seven days with an editable code each, saves
 * edits to DataStore and links home. Tests call settle or reopen before reading fields, so
 * DataStore loads and writes have finished. reopen(true) also clears storage, so the test starts
 * from the default codes.
 */
package com.module.breeze

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<SettingsActivity>()
    /**
     * Expected default code for each day, in the same Monday-to-Sunday order as days and as the
     * text fields on screen.
     */
    private val defaults = "8005 8005 8005 8400 8400 8500 8500".split(" ")
    private val days = "Monday Tuesday Wednesday Thursday Friday Saturday Sunday".split(" ")
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    // Rows swap to a spinner during each DataStore write, which Compose's idling does not track.
    private fun settle() = repeat(2) {
        // Waits up to 20 seconds until all seven text fields are shown, meaning no row is
        // currently showing its spinner.
        rule.waitUntil(20_000) { fields().fetchSemanticsNodes().size == 7 }
        Thread.sleep(100)
        rule.waitForIdle()
    }

    private fun reopen(clear: Boolean) {
        settle()
        // Clearing storage before recreating makes the new activity load from empty DataStore, so
        // it shows the defaults.
        if (clear) runBlocking { rule.activity.dataStore.edit { it.clear() } }
        rule.activityRule.scenario.recreate()
        settle()
    }

    @Test
    fun showsEachDayWithItsCode() {
        reopen(true)
        rule.onNodeWithText("Configured Locations").assertExists()
        days.forEachIndexed { i, day ->
            rule.onNodeWithText(day).assertExists()
            fields()[i].assert(hasText(defaults[i]))
        }
    }

    @Test
    fun savesEachChangedDay() {
        reopen(true)
        fields()[0].performTextReplacement("1111")
        settle()
        fields()[1].performTextReplacement("2222")
        settle()
        fields()[2].performTextReplacement("84001")
        settle()
        // Expects the field to keep only its first four characters, so 84001 is shown as 8400.
        fields()[2].assert(hasText("8400"))
        reopen(false)
        fields()[0].assert(hasText("1111"))
        val stored = runBlocking { getLocations(rule.activity) }
        // The three edits persist across recreation, and the other four days keep their defaults.
        assertEquals(listOf("1111", "2222", "8400") + defaults.drop(3), stored)
    }

    @Test
    fun homeIconOpensMain() {
        rule.onNodeWithContentDescription("Home Icon").performClick()
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
    }

    @Test
    fun storageFallsBackToDefaults() = runBlocking {
        settle()
        // Stores the literal string null, so getLocations has to fall back to the defaults.
        rule.activity.dataStore.edit { it[SHARED_PLZ_KEY] = "null" }
        assertEquals(defaults, getLocations(rule.activity))
        setLocations(rule.activity, listOf("1000", "2000"))
        assertEquals(listOf("1000", "2000"), getLocations(rule.activity))
        // Only two codes are stored, so index 6 (Sunday) is expected to come from the defaults.
        assertEquals("8500", getPLZ(6, rule.activity))
    }
}
