/*
 * Declares the feedback screen's contract: the view shows validation, submit and copy outcomes,
 * and the presenter takes feedback submissions and copy requests.
 */
package com.lorleza.wifi.sdk.presenter;

import com.lorleza.wifi.sdk.view.BaseView;

public interface InputContract {
    interface InputView extends BaseView{
        // 邮箱或QQ号格式不正确
        void showInvalidAccount();

        // 输入框为空
        void showEmptyInput();

        // 反馈提交成功
        void showSubmitSuccess();

        // 提交失败（显示错误信息）
        void showError(String errorMsg);

        // 系统版本不支持设置粘贴板
        void showCopyUnsupported();

        // 设置粘贴板成功
        void showCopySuccess();
    }

    /**
     * Extends the raw BasePresenter, so attachView takes any BaseView and an implementation must
     * cast it itself.
     */
    interface InputPresenter extends BasePresenter{
        // 提交反馈
        // [account] 电子邮箱或者QQ号
        // [content] 反馈内容
        void submitFeedback(String content, String account);

        // 复制到粘贴板
        void copyText(String text);
    }
}
