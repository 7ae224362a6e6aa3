/*
 * Builds one page of the analytics debug log. onCreate takes the page index from the arguments.
 * onCreateView then inflates that page's layout, reads the JSON text saved under "firebase_logs"
 * or "ga_logs", parses it with Gson into FirebaseEvent or GaEvent objects and gives the list to a
 * RecyclerView adapter. The list object is shared with the adapter, so the clear button blanks
 * only that page's stored text, empties the list in place and asks the adapter to redraw. onCreate
 * has to run before onCreateView, because pageNumber decides what gets built.
 */
package app.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import com.savefrom.gp.R;

import app.model.FirebaseEvent;
import app.model.GaEvent;
import app.ui.adapter.AnalyticLogFirebaseAdapter;
import app.ui.adapter.AnalyticLogGoogleAdapter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Shows one page of stored analytics logs from the "shared_prefs_events" preferences. Page 0 shows
 * Firebase events and page 1 shows GA events.
 */
public class AnalyticLogsFragment extends Fragment {

    /**
     * Found again on every onCreateView; its listener clears only the current page's log.
     */
    public Button clearButton;
    /**
     * Created in the page-0 branch and used by the clear listener there; it stays null on page 1.
     */
    public AnalyticLogFirebaseAdapter firebaseAdapter;
    /**
     * Created in the page-1 branch; it stays null on page 0.
     */
    public AnalyticLogGoogleAdapter gaAdapter;
    /**
     * 0 for Firebase and 1 for GA, taken from the arguments in onCreate; it picks the layout, the
     * preference key and the event type.
     */
    public int pageNumber;
    /**
     * Assigned in onCreateView before either clear listener can run, and read by that listener
     * when it is tapped.
     */
    public SharedPreferences prefs;
    /**
     * Scratch holders for one GA event's custom dimensions while that event is parsed; they are
     * null between events.
     */
    public String customDimen2;
    public String customDimen3;
    public String customDimen4;
    public String customDimen5;
    /**
     * Given to the adapter by reference, so changing this list changes what the adapter shows once
     * it is notified.
     */
    public ArrayList<FirebaseEvent> firebaseLogs = new ArrayList<>();
    public ArrayList<GaEvent> gaLogs = new ArrayList<>();
    /**
     * Replaced on each onCreateView and returned from it.
     */
    public View rootView;

    // JSON string values keep their surrounding quotes in toString(), so the first and last characters are cut off
    public final String stripQuotes(String string) {
        // Null passes through so absent keys stay null. Input shorter than two characters makes
        // substring throw StringIndexOutOfBoundsException.
        if (string != null) {
            // For example, the JSON string "12:30" prints as "\"12:30\"" (7 characters), and
            // substring(1, 6) gives 12:30.
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments pageNumber stays 0, so the Firebase page is shown.
        if (getArguments() != null) {
            // The key must match the one AnalyticsActivity puts in the arguments when it creates
            // the page.
            pageNumber= getArguments().getInt("argument_page_number_analytic_logs");
        }
    }

    /**
     * Runs on every view creation and rebuilds the page from what is stored at that moment.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Any other page number inflates nothing and the method returns null.
        switch (pageNumber) {
            // Firebase page: the layout, the list, the stored text and the clear button all belong
            // to "firebase_logs".
            case 0:
                rootView = inflater.inflate(R.layout.fragment_analytic_logs_firebase, container, false);
                RecyclerView firebaseRecyclerView = rootView.findViewById(R.id.recycler_view_analytic_logs_firebase);
                firebaseRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The activity must be attached here, since getActivity() is dereferenced
                // directly.
                prefs = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                // A missing key returns the "" default, so a log that was never written takes the
                // same path as a cleared one.
                String firebaseJson = prefs.getString("firebase_logs", "");
                // The list outlives the view, so a recreated view parses into an empty list.
                firebaseLogs.clear();
                // An empty string is what the clear button stores, so it means there are no logs.
                if (!firebaseJson.equals("")) {
                    // Assigned only inside the try, and every failure there rethrows, so it is
                    // always set when used below.
                    JsonElement firebaseElement;
                    try {
                        // Trailing content after the first JSON value is rejected. Reader errors
                        // are rethrown as Gson's unchecked JsonSyntaxException or JsonIOException,
                        // so a corrupt stored value fails view creation.
                        JsonReader firebaseJsonReader = new JsonReader(new StringReader(firebaseJson));
                        firebaseElement = JsonParser.parseReader(firebaseJsonReader);
                        if (!(firebaseElement instanceof JsonNull) && firebaseJsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    // The stored value must be an array of objects. Any other shape makes
                    // getAsJsonArray or getAsJsonObject throw IllegalStateException.
                    JsonArray firebaseArray = firebaseElement.getAsJsonArray();
                    // Makes one FirebaseEvent per array element and keeps the stored array order.
                    for (int i = 0; i < firebaseArray.size(); i++) {
                        JsonObject jo = firebaseArray.get(i).getAsJsonObject();
                        String mTime = null;
                        // A missing key leaves the field null, and stripQuotes keeps it null.
                        if (jo.get("mTime") != null) {
                            // toString() gives the element's JSON text with its quotes, which
                            // stripQuotes then removes.
                            mTime = jo.get("mTime").toString();
                        }
                        String mFirebaseCategory = null;
                        if (jo.get("mFirebaseCategory") != null) {
                            mFirebaseCategory = jo.get("mFirebaseCategory").toString();
                        }
                        String mFirebaseAction = null;
                        // The action is read from the "mFirebaseParameter" key and the label from
                        // "mFirebaseValue", not from keys matching the local names.
                        if (jo.get("mFirebaseParameter") != null) {
                            mFirebaseAction = jo.get("mFirebaseParameter").toString();
                        }
                        String mFirebaseLabel = null;
                        if (jo.get("mFirebaseValue") != null) {
                            mFirebaseLabel = jo.get("mFirebaseValue").toString();
                        }
                        // The constructor order is time, category, action, label.
                        firebaseLogs.add(new FirebaseEvent(stripQuotes(mTime), stripQuotes(mFirebaseCategory), stripQuotes(mFirebaseAction),
                                stripQuotes(mFirebaseLabel)));
                    }
                }
                // The adapter is handed firebaseLogs, and the clear listener later points items
                // back at the same list.
                firebaseRecyclerView.setAdapter(firebaseAdapter = new AnalyticLogFirebaseAdapter(firebaseLogs));
                // Wired to clear only the Firebase log.
                clearButton = rootView.findViewById(R.id.button_clear_logs);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing writes an empty string rather than removing the key. The empty
                        // check above treats that as no logs.
                        prefs.edit().putString("firebase_logs", "").apply();
                        firebaseLogs.clear();
                        // Reassigning items to the now-empty list and calling notifyDataSetChanged
                        // redraws the page with zero rows.
                        firebaseAdapter.items = firebaseLogs;
                        firebaseAdapter.notifyDataSetChanged();
                    }
                });
                break;
            // GA page: the same steps, with the GA layout, the "ga_logs" key and eight-field
            // GaEvent objects.
            case 1:
                rootView = inflater.inflate(R.layout.fragment_analytic_logs_google_analytics, container, false);
                RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_analytic_logs_ga);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Same preferences file as page 0, so both pages read from one store.
                prefs = getActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
                // A missing GA log and a cleared one both come back as the "" default.
                String json = prefs.getString("ga_logs", "");
                gaLogs.clear();
                if (!json.equals("")) {
                    JsonElement gaElement;
                    try {
                        JsonReader gaJsonReader = new JsonReader(new StringReader(json));
                        gaElement = JsonParser.parseReader(gaJsonReader);
                        if (!(gaElement instanceof JsonNull) && gaJsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    // Same shape rule as page 0: an array of objects, one GaEvent each.
                    JsonArray gaArray = gaElement.getAsJsonArray();
                    for (int i = 0; i < gaArray.size(); i++) {
                        JsonObject jo = gaArray.get(i).getAsJsonObject();
                        String mTime = null;
                        if (jo.get("mTime") != null) {
                            // Each value keeps its JSON quotes until stripQuotes runs in the
                            // constructor call below.
                            mTime = jo.get("mTime").toString();
                        }
                        String mGACategory = null;
                        if (jo.get("mGACategory") != null) {
                            mGACategory = jo.get("mGACategory").toString();
                        }
                        String mGAAction = null;
                        if (jo.get("mGAAction") != null) {
                            mGAAction = jo.get("mGAAction").toString();
                        }
                        String mGALabel = null;
                        if (jo.get("mGALabel") != null) {
                            mGALabel = jo.get("mGALabel").toString();
                        }
                        // The custom dimensions are fields, not locals, so they are reset after
                        // each event. Without the reset, a value from an earlier event would carry
                        // over to a later event that lacks that key.
                        if (jo.get("mGACustomDimen2") != null) {
                            customDimen2 = jo.get("mGACustomDimen2").toString();
                        }
                        if (jo.get("mGACustomDimen3") != null) {
                            customDimen3 = jo.get("mGACustomDimen3").toString();
                        }
                        if (jo.get("mGACustomDimen4") != null) {
                            customDimen4 = jo.get("mGACustomDimen4").toString();
                        }
                        if (jo.get("mGACustomDimen5") != null) {
                            customDimen5 = jo.get("mGACustomDimen5").toString();
                        }
                        // The constructor order is time, category, action, label, then dimensions
                        // 2 to 5; absent values arrive as null.
                        gaLogs.add(new GaEvent(stripQuotes(mTime), stripQuotes(mGACategory), stripQuotes(mGAAction),
                                stripQuotes(mGALabel), stripQuotes(customDimen2), stripQuotes(customDimen3),
                                stripQuotes(customDimen4), stripQuotes(customDimen5)));
                        customDimen2 = null;
                        customDimen3 = null;
                        customDimen4 = null;
                        customDimen5 = null;
                    }
                }
                recyclerView.setAdapter(gaAdapter = new AnalyticLogGoogleAdapter(gaLogs));
                // Both layouts use the id button_clear_logs, so the same lookup serves either
                // page.
                clearButton = rootView.findViewById(R.id.button_clear_logs);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The GA page clears only "ga_logs". Firebase logs are kept.
                        prefs.edit().putString("ga_logs", "").apply();
                        gaLogs.clear();
                        // Same redraw as on page 0, using gaAdapter and the emptied gaLogs.
                        gaAdapter.items = gaLogs;
                        gaAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
        return rootView;
    }
}
