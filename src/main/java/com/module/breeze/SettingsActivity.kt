/*
 * Keeps one postal code per weekday as a seven-entry list, stored as a JSON string under a single
 * key in a Preferences DataStore, and shows a Compose screen for editing it. Each day row loads
 * its entry through getPLZ. getPLZ falls back to defaultPlzList when nothing usable is stored, and
 * it caches the whole list in plzArrayStatus. When a row's text reaches four characters, setPLZ
 * writes the new value into a copy of that cached list and stores the whole list again.
 * plzArrayStatus is the shared state between reads and saves, so loading must come before saving.
 */
package com.module.breeze

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.module.breeze.ui.theme.BreezeTheme
import kotlinx.coroutines.flow.first
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Holds the last list that getPLZ read or setPLZ wrote; these seven placeholders last only until
 * the first getPLZ call replaces them.
 */
var plzArrayStatus = listOf("Loading...","Loading...","Loading...","Loading...","Loading...","Loading...","Loading...")
/**
 * Fallback postal codes, one per weekday starting with Monday at index 0, used whenever no valid
 * list is stored.
 */
val defaultPlzList = listOf("8005","8005","8005","8400","8400","8500","8500")

val SHARED_PLZ_KEY = stringPreferencesKey("shared-plz")
/**
 * Declared at top level, so every Context reaches the one DataStore kept in the "settings" file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore("settings")
suspend fun setLocations(context: Context, array: List<String>) {
    // Each call replaces the whole stored list with one JSON string; a single day is never stored
    // on its own.
    context.dataStore.edit {
        it[SHARED_PLZ_KEY] = Json.encodeToString(array)
    }
}
suspend fun getLocations(context: Context): List<String>{
    // Reads one snapshot of the preferences; a missing key or a JSON null gives the default list,
    // while malformed JSON makes decodeFromString throw to the caller.
    val storedJson = context.dataStore.data.first()[SHARED_PLZ_KEY]
    return if(storedJson == null) {
        defaultPlzList
    } else {
        val list: List<String>? = Json.decodeFromString<List<String>?>(storedJson)
        if (list == null) {
            defaultPlzList
        } else {
            list
        }
    }
}
suspend fun getPLZ(index: Int, ctx: Context): String {
    var arr = getLocations(ctx)
    // Any stored list whose size is not seven is discarded, e.g. a five-entry list makes index 3
    // return "8400" from the defaults.
    if(arr.isEmpty() || arr.count() != 7) {
        arr = defaultPlzList
    }
    plzArrayStatus = arr
    return arr[index]
}

suspend fun setPLZ(index: Int, value: String, ctx: Context) {
    // Copies the list cached by getPLZ and updated here, so each day must have loaded before a save.
    // Otherwise the days not yet loaded keep their "Loading..." placeholders in the stored list.
    val arr = plzArrayStatus.toMutableList()
    // An index outside 0..6 throws here before anything is stored.
    arr[index] = value
    plzArrayStatus = arr
    setLocations(ctx, arr)
}

/**
 * Shows the Settings composable inside BreezeTheme; openHome is how the screen hands control back
 * to MainActivity.
 */
class SettingsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BreezeTheme {
                Settings()
            }
        }
    }

    companion object {
        fun openHome(ctx: Context) {
            ctx.startActivity(Intent(ctx, MainActivity::class.java))
        }
    }
}

@Composable
fun Settings(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val home = iconStyle.Home
    // The navigation callback leaves this screen by starting MainActivity.
    Navigation(home, "Home Icon") {
        SettingsActivity.openHome(ctx)
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(
                iconStyle.Map,
                contentDescription = "Configured Locations Icon",
                modifier = Modifier.size(40.dp)
            )
            Text(
                text = "Configured Locations",
                fontSize = fontSizeTitle,
                fontWeight = breezeFontWeight
            )
        }

        // Indices 0 to 6 line up with the seven slots that getPLZ requires.
        ConfiguredLocationDay("Monday", 0, ctx)
        ConfiguredLocationDay("Tuesday", 1, ctx)
        ConfiguredLocationDay("Wednesday", 2, ctx)
        ConfiguredLocationDay("Thursday", 3, ctx)
        ConfiguredLocationDay("Friday", 4, ctx)
        ConfiguredLocationDay("Saturday", 5, ctx)
        ConfiguredLocationDay("Sunday", 6, ctx)


    }
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview2() {
    BreezeTheme {
    }
}

@Composable
fun ConfiguredLocationDay(dayName: String = "day", index:Int, ctx: Context) {
    val plz = remember {mutableStateOf("")}
    val isLoadingGet = remember {mutableStateOf(false)}
    val isLoadingSet = remember { mutableStateOf(false) }
    // Keyed on index, so the load runs when the row first appears and again only if its index
    // changes.
    LaunchedEffect(index) {
        isLoadingGet.value = true
        // Assigning plz here also triggers the save effect below, so a loaded four-digit code is
        // written straight back to storage.
        plz.value = getPLZ(index, ctx)
        isLoadingGet.value = false
    }

    // Persist the postal code once it has the full four digits
    LaunchedEffect(plz.value) {
        if(plz.value.length == 4) {
            isLoadingSet.value = true
            setPLZ(index, plz.value, ctx)
            isLoadingSet.value = false
        }
    }

    // While a load or a save is running, the row is replaced by a spinner, so the field cannot be
    // edited during either one.
    if(!isLoadingSet.value && !isLoadingGet.value) {
        Row(
            modifier = Modifier.padding(horizontal = 0.dp, vertical=4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                modifier = Modifier.width(100.dp),
                text = dayName,
                fontWeight = breezeFontWeight
            )
            TextField(
                value = plz.value,
                onValueChange = { newPlz ->
                    var cutNewPlz = newPlz
                    if (newPlz.length > 4) {
                        // Input is cut to four characters, e.g. "84001" becomes "8400", which is
                        // the length the save effect waits for.
                        cutNewPlz = newPlz.substring(0, 4)
                    }
                    plz.value = cutNewPlz
                },
                modifier = Modifier.width(110.dp),
                label = { Text("PLZ") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }
    } else {
        CircularProgressIndicator()
    }

}
