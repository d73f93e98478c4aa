package cn.ingxin.emoticons.emoticons;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Stand-in for cn.ingxin's XEmoticon: shows the emoticon codes of a text ("[微笑]") as their pictures,
// through the resolvers of the emoticon sets it was built with, and types or deletes them in an input.
public class XEmoticon {
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private final List<ResolverFactory> resolvers;

    private XEmoticon(List<ResolverFactory> resolvers) {
        this.resolvers = resolvers;
    }

    public static class Builder {
        private final List<ResolverFactory> resolvers = new ArrayList<>();

        public Builder addResolverFactory(ResolverFactory factory) {
            resolvers.add(factory);
            return this;
        }

        public XEmoticon build() {
            return new XEmoticon(resolvers);
        }
    }

    /** The text with each known emoticon code drawn as its picture, size by size pixels. */
    public CharSequence parserContent(Context context, String content, int size) {
        if (content == null) return "";
        SpannableString text = new SpannableString(content);
        Matcher matcher = CODE.matcher(content);
        while (matcher.find()) {
            for (ResolverFactory resolver : resolvers) {
                Emoticon emoticon = resolver.resolve(matcher.group());
                if (emoticon != null) {
                    text.setSpan(new ImageSpan(emoticon.getDrawable(size)), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        return text;
    }

    public void displayEmoticon(TextView view, String content) {
        view.setText(parserContent(view.getContext(), content, (int) view.getTextSize()));
    }

    /** Types the emoticon's code at the input's cursor, shown as its picture. */
    public void insert2View(EditText input, Emoticon emoticon) {
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        input.getText().replace(Math.min(start, end), Math.max(start, end), emoticon.code);
        CharSequence shown = parserContent(input.getContext(), input.getText().toString(), (int) input.getTextSize());
        int cursor = Math.min(start, end) + emoticon.code.length();
        input.setText(shown);
        input.setSelection(cursor);
    }

    /** Deletes before the input's cursor as the delete key does: a whole emoticon code, or one character. */
    public static void deleteEvent(EditText input) {
        int cursor = input.getSelectionStart();
        String text = input.getText().toString();
        if (cursor > 0 && text.charAt(cursor - 1) == ']') {
            int open = text.lastIndexOf('[', cursor - 1);
            if (open >= 0 && CODE.matcher(text.substring(open, cursor)).matches()) {
                input.getText().delete(open, cursor);
                return;
            }
        }
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}
