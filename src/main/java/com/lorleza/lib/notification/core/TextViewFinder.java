package com.lorleza.lib.notification.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Walks an inflated notification template to find its text views and the title's text color.
 */
public final class TextViewFinder {

    final Context context;

    /**
     * Text color of the title found by TitleColorFinder, 0 until one is found.
     */
    int color = 0;

    public TextViewFinder(Context context) {
        this.context = context;
    }

    interface Visitor {
        void visit(TextView textView);
    }

    /**
     * Hands every TextView under group, depth first, to the visitor.
     */
    void walkViews(ViewGroup group, Visitor visitor) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                visitor.visit((TextView) child);
            } else if (child instanceof ViewGroup) {
                walkViews((ViewGroup) child, visitor);
            }
        }
    }

    static final class TextViewCollector implements Visitor {
        private final List<TextView> found;

        TextViewCollector(TextViewFinder finder, List<TextView> found) {
            this.found = found;
        }

        @Override
        public void visit(TextView textView) {
            found.add(textView);
        }
    }

    /**
     * Keeps the color of the text view that shows the builder's "DUMMY_TITLE".
     */
    static final class TitleColorFinder implements Visitor {
        private final TextViewFinder finder;

        TitleColorFinder(TextViewFinder finder) {
            this.finder = finder;
        }

        @Override
        public void visit(TextView textView) {
            if ("DUMMY_TITLE".equals(String.valueOf(textView.getText()))) {
                finder.color = textView.getCurrentTextColor();
            }
        }
    }
}
