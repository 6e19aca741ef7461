/*
 * Validates feedback input, forwards it to the model and reports the result through the attached
 * view; it also copies text to the system clipboard. attachView must run before submitFeedback or
 * copyText, because validation failures and copy results call the view with no null check, while
 * only the submit callbacks check it.
 */
package com.lorleza.wifi.sdk.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.lorleza.wifi.sdk.core.SdkManager;
import com.lorleza.wifi.sdk.model.ModelDispatcher;
import com.lorleza.wifi.sdk.model.ModelListener;
import com.lorleza.wifi.sdk.model.ModelProvider;
import com.lorleza.wifi.sdk.model.entity.KeyValuePair;
import com.lorleza.wifi.sdk.view.BaseView;

import java.util.regex.Pattern;

public final class InputPresenterImpl implements InputContract.InputPresenter {

    private ModelDispatcher model = ModelProvider.getInstance();

    InputContract.InputView view;

    @Override
    public void attachView(BaseView baseView) {
        // A view that is not an InputView makes this cast throw ClassCastException.
        this.view = (InputContract.InputView) baseView;
    }

    @Override
    public void detachView() {

    }

    @Override
    public void submitFeedback(String content, String account) {
        boolean flag;
        // Whitespace-only content counts as empty and stops before the account is checked.
        if (content.trim().length() == 0) {
            view.showEmptyInput();
            flag = false;
        } else {
            String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            // Five to twelve digits with no leading zero: 12345 matches, but 01234 and 1234 do
            // not.
            String qqPattern = "[1-9][0-9]{4,11}";
            Pattern emailMatcher = Pattern.compile(emailPattern);
            Pattern qqMatcher = Pattern.compile(qqPattern);
            flag = emailMatcher.matcher(account).matches() || qqMatcher.matcher(account).matches();
            if (!flag) {
                view.showInvalidAccount();
            }
        }

        if(flag && model != null) {
            // The account goes in as the key and the content as the value.
            KeyValuePair data = new KeyValuePair(account, content);
            model.requestAuth(data, new ModelListener.TextCallback() {
                @Override
                public void onSuccess() {
                    if (view != null) view.showSubmitSuccess();
                }

                @Override
                public void onFailed(String errMsg) {
                    if (view != null) view.showError(errMsg);
                }
            });
        }
    }

    @Override
    public void copyText(String text) {
        // android.content.ClipboardManager and ClipData exist only from API level 11.
        if (Build.VERSION.SDK_INT >= 11) {
            SdkManager.getInstance();
            Context context = SdkManager.getContext();
            // With no context, nothing is copied and the view is not told.
            if (context != null) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("qq", text);
                cm.setPrimaryClip(clipData);

                view.showCopySuccess();
            }
        } else {
            view.showCopyUnsupported();
        }
    }

}
