/*
 * Shows one Compose screen, wrapped in BreezeTheme, whose only content is an icon button that
 * starts SettingsActivity when tapped. The top-level style values are shared across the package,
 * so other screens can use the same icon set, title size and weight.
 */
package com.module.breeze

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.module.breeze.ui.theme.BreezeTheme

val iconStyle = Icons.Outlined
val fontSizeTitle = 24.sp
val breezeFontWeight = FontWeight.Bold

@Composable
fun Navigation(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(icon, contentDescription = contentDescription)
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BreezeTheme {
                Navigation(iconStyle.Settings, "Settings Icon") {
                    // The activity is the Intent context, so SettingsActivity is started as a new
                    // activity on top of this one.
                    startActivity(Intent(this, SettingsActivity::class.java))
                }
            }
        }
    }
}
