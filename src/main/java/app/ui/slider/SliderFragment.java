/*
 * Shows the facts parsed from one site's posts as points on a seek bar, with a text label and a
 * web view for the selected point. Attaching stores the host as listener and context, and creation
 * reads the site id from the arguments. View creation wires the buttons, swipe and seek bar, then
 * LoadDataTask queries and parses the posts off the main thread. Buttons, swipes and seek bar
 * releases all end in showInfo, which builds HTML for a position and hands it to loadHtml.
 * Position 0 is home: it renders the whole knowledge base and is labelled with the listener's
 * token.
 */
package app.ui.slider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.R;

import app.main.core.features.alerts.AlertFormatter;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.knowledge.Fact;
import app.knowledge.FactLabelFormatter;
import app.knowledge.HtmlTransformsKt;
import app.knowledge.KnowledgeBase;
import app.knowledge.KnowledgeParser;
import app.knowledge.MatchExtractor;
import app.model.CategoryInfo;
import app.model.Post;

import app.util.DbUtils;

import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SliderFragment extends Fragment {
    public WebView webView;
    public long siteExternalId;
    public Context context;
    /**
     * Null until LoadDataTask's onPostExecute sets it.
     */
    public KnowledgeBase facts;
    public SeekBar seekBar;
    public TextView textView;
    public FragmentListener listener;
    public View guruLayout;

    @Override
    public void onDetach() {
        super.onDetach();
        // showInfo at 0, describeProgress and LoadDataTask all read listener, so they need the
        // fragment attached; a LoadDataTask that ends after this shows nothing.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        guruLayout = view.findViewById(R.id.guruLayout);
        view.findViewById(R.id.guruMinusbutton).setOnClickListener(view1 -> moveDot(-1));
        view.findViewById(R.id.guruPlusbutton).setOnClickListener(view1 -> moveDot(+1));
        // Position 0 is home, which shows the whole knowledge base rather than one point's facts.
        view.findViewById(R.id.guruHomeButton).setOnClickListener(view1 -> moveDot(0));

        webView = view.findViewById(R.id.sliderWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JsBridge as the global Android. The context here was set by onAttach,
        // which runs before this.
        webView.addJavascriptInterface(new JsBridge(context), "Android");
        // SwipeTouchListener reads context in its constructor, so it also relies on onAttach
        // having run.
        webView.setOnTouchListener(new SwipeTouchListener(this));
        // Placeholder page shown until LoadDataTask renders the current position.
        loadHtml("<br>Loading...");

        textView = view.findViewById(R.id.sliderTextView);

        seekBar = view.findViewById(R.id.sliderSeekBar2);
        seekBar.setEnabled(false); // Disable until data is loaded
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        // facts outlives a recreated view while this instance is kept, so loading runs only once
        // per instance; a recreated view gets the loaded facts.
        if (facts == null) {
            new LoadDataTask().execute();
        } else {
            // Called directly, onPostExecute runs now on the main thread and skips doInBackground,
            // binding the new views to the facts already loaded.
            new LoadDataTask().onPostExecute(facts);
        }
    }

    /**
     * Exposed to page scripts; showToast ignores the string it is given and shows a fixed hint.
     */
    public class JsBridge {
        public Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, "Drag / Move the dot", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns fact text into a full page. Alert formatting, the see-button class and prepareHtml are
     * applied in that order, then MatchExtractor rewrites BRIGHT_TITLE_PATTERN matches inside a
     * Bootstrap container.
     */
    public final void loadHtml(String text) {
        String html = new AlertFormatter().formatAlerts(text);

        html = HtmlTransformsKt.addSeeButtonClass(html);

        html = DbUtils.prepareHtml(html);

        String page = "<!DOCTYPE html>" +
                "<html lang=\"en\">" +
                "<head>" +
                "<meta charset=\"utf-8\">" +
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<link href=\"bootstrap-3.3.7/css/bootstrap.min.css\" rel=\"stylesheet\">" +
                "</head>" +
                "<body>" +
                "<div class=\"container-fluid text-primary\">" +
                HtmlTransformsKt.BRIGHT_TITLE_PATTERN.replace(html, MatchExtractor.INSTANCE) +
                "</div>" +
                "<script src=\"bootstrap-3.3.7/lib/jquery-1.12.4.min.js\"></script>" +
                "<script src=\"bootstrap-3.3.7/js/bootstrap.min.js\"></script>" +
                "</body>" +
                "</html>";

        // Blanks the current page before the new one is loaded.
        webView.loadUrl("about:blank");
        // The asset base URL makes the relative bootstrap-3.3.7 paths in the page resolve to files
        // under the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null);
    }

    /**
     * Needs an attached fragment at position 0, where listener supplies the display config.
     */
    public final void showInfo(int progress) {
        String html;
        boolean isApi21OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (progress == 0) {
            html = KnowledgeParser.renderKnowledgeHtml(facts, listener.getDisplayConfig(), isApi21OrAbove);
        } else {
            // The facts of one point become table rows. For two facts A and B the result is the
            // prefix, A, the separator, B and the postfix, so each fact gets one row.
            List<Fact> factsList = KnowledgeParser.factsAt(progress, facts);

            if (factsList.isEmpty()) {
                html = "<p>!!grey# Empty</p>";
            } else {
                String separator = "</td></tr><tr><td>";
                String prefix = "<table class=\"table table-hover\"><tr><td>";
                String postfix = "</td></tr></table>";
                // A limit of -1 means no cap, so the truncation marker is never added.
                int limit = -1;
                CharSequence truncated = "...";

                html = CollectionsKt.joinToString(
                        factsList,
                        separator, prefix, postfix, limit, truncated,
                        FactLabelFormatter.INSTANCE
                );
            }
        }

        loadHtml(html);
    }

    /**
     * Builds the seek bar label. Position 0 gives a space and the home token, and position 5 with
     * description Rain gives " 5 Rain"; a missing description leaves " 5 ".
     */
    public final String describeProgress(int progress) {
        if (progress == 0) {
            return " " + listener.getDisplayConfig().token;
        } else {
            String description = KnowledgeParser.descriptionFor(facts, progress);
            if (description == null) {
                description = "";
            }

            return " " + progress + " " + description;
        }
    }

    // Jumps to the next or previous point that has facts; 0 goes back home.
    public final void moveDot(int plusOrMinus) {
        int newPoint;
        // The animated setProgress(int, boolean) overload needs Android 7, so older versions only
        // get a message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (plusOrMinus != 0) {
                if (plusOrMinus > 0) {
                    newPoint = seekBar.getProgress();

                    int max = seekBar.getMax();
                    // Scans up from the next position. From 3 with max 10 and facts only at 7 it
                    // stops at 7; with no facts above 3 it ends at 11 and wraps to home.
                    while ((++newPoint <= max)) {
                        if (!KnowledgeParser.factsAt(newPoint, facts).isEmpty()) {
                            break;
                        }
                    }

                    newPoint = newPoint <= max ? newPoint : 0;
                } else {
                    newPoint = seekBar.getProgress();

                    // Scans down but stops at 0, so with no earlier facts it lands on home. Only a
                    // start at 0 reaches -1, which wraps to max whether or not max has facts.
                    while ((--newPoint > 0)) {
                        if (!KnowledgeParser.factsAt(newPoint, facts).isEmpty()) {
                            break;
                        }
                    }

                    newPoint = newPoint >= 0 ? newPoint : seekBar.getMax();
                }

            } else {
                newPoint = 0;
            }

            // Setting progress from code fires onProgressChanged, which relabels, but not
            // onStopTrackingTouch, so the facts are rendered here.
            seekBar.setProgress(newPoint, true);
            showInfo(seekBar.getProgress());
        } else {
            Snackbar.make(guruLayout, "Needs Android 7+ to move dot", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Built on the main thread. The background part reads the database and the notes, and
     * onPostExecute applies the result to the views.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, KnowledgeBase> {
        // Read on the main thread while attached; the fragment may be detached before the
        // background part runs.
        public final String moreText = listener.getDisplayConfig().notes;

        @Override
        public KnowledgeBase doInBackground(Void... params) {
            DatabaseHelper databaseHelper = new DatabaseHelper(contextOf(SliderFragment.this));
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            // Limits the query to this site's posts whose title passes the like clause, joining
            // both conditions with and.
            String titleClause = DbUtils.likeClause("title", "*%");
            String clause = DbQueries.siteIdSelection(siteExternalId) + " and " + titleClause;

            ArrayList<Post> posts = DbQueries.queryPosts(clause, null, db);

            // The posts are already in the list, so the helper is closed before parsing.
            databaseHelper.close();

            KnowledgeBase knowledgeBase = KnowledgeParser.parseKnowledgeBase(posts);

            Map map = new LinkedHashMap();
            int limit = 0;

            // Splits the notes on PIPE_SEPARATOR, where limit 0 means no cap on pieces. Each piece
            // that fully matches SINGLE_FACT_PATTERN maps its first group, parsed as an int
            // position, to its second group as the description; other pieces are skipped.
            Object[] array = KnowledgeParser.PIPE_SEPARATOR.split(moreText, limit).toArray();

            for (Object obj1 : array) {
                String str = (String) obj1;

                MatchResult match = KnowledgeParser.SINGLE_FACT_PATTERN.matchEntire(str);
                if (match != null) {
                    // For a repeated position, the later piece wins.
                    map.put(
                            Integer.parseInt(match.getGroupValues().get(1)),
                            match.getGroupValues().get(2));
                }
            }

            // Entries from the notes replace any description the parser set for the same position.
            knowledgeBase.descriptionLookup.putAll(map);
            return knowledgeBase;
        }

        @Override
        public void onPostExecute(KnowledgeBase knowledgeBase) {
            super.onPostExecute(knowledgeBase);
            // Detached while loading: nothing to show.
            if (listener == null) {
                return;
            }
            facts = knowledgeBase;
            // Labels position 0, the home point.
            textViewOf(SliderFragment.this).setText(describeOf(SliderFragment.this, 0));
            // max is the highest position the bar and moveDot can reach.
            seekBar.setMax(knowledgeBase.max);
            List<Fact> factsList = knowledgeBase.facts;
            // Only enable when there are facts to move between
            if (factsList != null && !factsList.isEmpty()) {
                seekBar.setEnabled(true);
            }

            // Replaces the Loading placeholder with the page for the bar's current position.
            showInfoOf(SliderFragment.this, seekBar.getProgress());
        }

    }

    /**
     * These static accessors let SeekBarListener and SwipeTouchListener reach the fragment's state
     * and methods.
     */
    public static Context contextOf(SliderFragment fragment) {
        return fragment.context;
    }

    public static void moveDotOf(SliderFragment fragment, int plusOrMinus) {
        fragment.moveDot(plusOrMinus);
    }

    public static TextView textViewOf(SliderFragment fragment) {
        return fragment.textView;
    }

    public static String describeOf(SliderFragment fragment, int progress) {
        return fragment.describeProgress(progress);
    }

    public static void showInfoOf(SliderFragment fragment, int i) {
        fragment.showInfo(i);
    }

    /**
     * The host activity must implement this. Its CategoryInfo supplies the home token, the notes
     * merged by LoadDataTask and the config for rendering home.
     */
    public interface FragmentListener {
        CategoryInfo getDisplayConfig();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // Without arguments, siteExternalId stays 0 and that value goes into the query.
        if (arguments != null) {
            siteExternalId = arguments.getLong("siteExternalId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider_app, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blanks the web view when the fragment pauses.
        webView.loadUrl("about:blank");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentListener or attaching throws, so listener and context
        // are set on every attached instance.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
