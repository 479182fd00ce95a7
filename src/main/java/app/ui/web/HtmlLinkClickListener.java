/*
 * When the view it is set on is clicked, opens the post's raw content in
 * JavascriptEnabledTempViewActivity, passing it as the HTML extra; the intent is built from the
 * fragment's context field.
 */
package app.ui.web;

import android.content.Intent;
import android.view.View;

import app.model.Post;

import com.kd.quickinfo.ui.magicview.JavascriptEnabledTempViewActivity;

public class HtmlLinkClickListener implements View.OnClickListener {
    public final ArticleFragment screen;
    public final Post item;

    public HtmlLinkClickListener(ArticleFragment screen, Post item) {
        this.screen = screen;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(screen.context, JavascriptEnabledTempViewActivity.class);
        intent.putExtra("HTML", item.content);
        screen.startActivity(intent);
    }
}
