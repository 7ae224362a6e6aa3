/*
 * Retrofit callback that saves a geo lookup's string body in the app preferences under the GEO
 * key; a failed call leaves the stored value unchanged.
 */
package app.location;

import android.content.SharedPreferences;

import com.example.savefromNew.App;

import app.prefs.AppSettings;
import app.prefs.PrefKey;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeoLookupCallback implements Callback<String> {
    public GeoLookupCallback(App app) {
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        AppSettings settings = App.preferenceManager;
        // body() is null on an unsuccessful response, and putString with null removes the key.
        String geo = response.body();
        SharedPreferences.Editor editor = settings.getPrefs().edit();
        editor.putString(PrefKey.GEO.getValue(), geo);
        editor.apply();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        System.out.println("");
    }
}
