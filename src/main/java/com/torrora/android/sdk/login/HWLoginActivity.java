/*
 * Runs the SDK login flow in one activity. It swaps page fragments (login, register, password
 * reset, invite code, guest bind) into a single container, passes user actions to an
 * AccountPresenter, and reacts to the presenter's view callbacks. On create it either shows only a
 * loading view or tries auto-login from the last stored token, directly or through a confirmation
 * dialog. Each successful login goes through handleLoginSuccess, which may detour to invite-code
 * activation, the guest-bind page or a success dialog before notifying the game and finishing. The
 * static redirectUrl and chosenOpenType outlive any single instance.
 */
package com.torrora.android.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.innerbean.LastLoginInfo;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.mvp.MvpBaseActivity;
import com.torrora.android.sdk.user.BindEmailActivity;
import com.torrora.android.sdk.utils.log.QGLog;
import com.torrora.login.RedirectHelper;
import com.torrora.login.InviteCodeFragment;
import com.torrora.login.GuestBindFragment;
import com.torrora.login.LoginRouter;
import com.torrora.login.BaseFragment;
import com.torrora.login.AgreementDialog;
import com.torrora.login.LoginCallback;
import com.torrora.login.LoginHost;
import com.torrora.login.LoginTypeManager;
import com.torrora.login.ResetPasswordFragment;
import com.torrora.login.LoginTracker;
import com.torrora.login.LoginMessageEvent;
import com.torrora.login.PageFragment;
import com.torrora.login.ResetPasswordHost;
import com.torrora.login.RegisterHost;
import com.torrora.login.LastLoginStore;
import com.torrora.login.AutoLoginDialog;
import com.torrora.login.AccountPresenter;
import com.torrora.login.EmailLoginFragment;
import com.torrora.login.ConfigManager;
import com.torrora.login.LoginSuccessDialog;
import com.torrora.login.RegisterFragment;
import com.torrora.login.LoginEvent;
import com.torrora.login.MessageDialog;
import com.torrora.login.ResetPasswordStartFragment;

public class HWLoginActivity extends MvpBaseActivity<AccountPresenter> implements AccountPresenter.AccountView, AutoLoginDialog.Callback, LoginHost, RegisterHost, LoginCallback, ResetPasswordHost {
    /**
     * Read only in onFailure: when non-empty, each failed login opens it through RedirectHelper
     * after the error message. Being static, a value set once stays in effect for later instances
     * of this activity.
     */
    public static String redirectUrl = "";

    /**
     * Open type of the provider chosen on the login page; LastLoginStore records it when the login
     * succeeds.
     */
    public static String chosenOpenType = "";

    /**
     * Each page is added to the fragment manager under one of these tags, so the getOrCreate
     * methods can find and reuse an existing instance instead of building a duplicate.
     */
    private final String loginTag = "TAG_Login";
    private final String bindOneTag = "TAG_Bind_ONE";
    private final String bindTwoTag = "TAG_Bind_TWO";
    private final String resetOneTag = "TAG_Reset_ONE";
    private final String resetTwoTag = "TAG_Reset_TWO";
    private final String guestTag = "TAG_Guest";
    private final String inviteTag = "TAG_Invite";
    private final String registerTag = "TAG_Register";

    //whether could try to start autoLogin process
    private boolean autoLoginEnabled = true;
    /**
     * Holds the second reset step. Both getOrCreateResetPasswordFragment and the confirm callback
     * in onCodeSent assign it.
     */
    private ResetPasswordFragment resetPasswordFragment;


    /**
     * Set only by showAutoLoginDialog, so null means this instance never showed the dialog;
     * handleLoginSuccess uses that to choose between notifying the dialog and running the
     * guest-bind check.
     */
    private AutoLoginDialog autoLoginDialog;

    /**
     * Replaces whatever page is in the container and records the change on the back stack, so Back
     * returns to the previous page. commitAllowingStateLoss lets this run from presenter callbacks
     * that arrive after the state is saved; any exception from the commit is only logged, and the
     * page is then not shown.
     */
    public void showFragment(Fragment fragment, String tag) {
        Log.d("GSHWLoginActivity", fragment.getClass().getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.qg_main_content, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("GSHWLoginActivity", "commit fragment ex " + e.getMessage());
        }
    }

    /**
     * The guard stops the loading view and the request from starting once the activity is
     * finishing or destroyed; the result comes back through the AccountView callbacks.
     */
    private void loginWithToken(String token) {
        if (!isFinishing() && !isDestroyed()) {
            showLoading("");
            mPresenter.loginWithAuthToken(token);
        }
    }

    /**
     * A drawable named sdk_login_bg in the app's package, if present, replaces the layout's
     * background; getIdentifier returns 0 when no such resource exists, leaving the default in
     * place.
     */
    private void setLoginBackground() {
        Resources res = this.getResources();
        int bgId = res.getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (bgId != 0) {
            findViewById(R.id.ll_bg).setBackgroundResource(bgId);
        }
    }

    /**
     * Fallback after a token login is rejected: it closes the auto-login dialog if it is still
     * visible, so the login page is not hidden behind it, then shows the page and the error.
     */
    private void onLoginComplete(String errHint) {
        //打开login fragment
        if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
            autoLoginDialog.dismissAllowingStateLoss();
        }
        PageFragment loginFragment = getOrCreateLoginFragment();
        showFragment(loginFragment, loginTag);
        showToast(errHint);

    }

    /**
     * Auto-login needs both the SDK config to allow it and the intent's autologin flag (default
     * true). Example: auto-login allowed, flag true, a stored token and directAutoLogin false lead
     * to showAutoLoginDialog with that name and token. The return keeps the login page from being
     * pushed under the dialog or the loading view. An empty token or disabled auto-login falls
     * through to the login page.
     */
    private void tryAutoLogin() {
        QGLog.d("GSHWLoginActivity", "autoLogin " + (!SDKImpl.getInstance().getSdkConfig().noAutoLogin() + " / " + autoLoginEnabled));
        LoginTracker.onAutoLoginCheck();
        if (!SDKImpl.getInstance().getSdkConfig().noAutoLogin() && autoLoginEnabled) {
            LastLoginInfo loginInfo = LastLoginStore.INSTANCE.getLastLoginInfo();
            //auto login
            final String lastLoginName = loginInfo.getLastUserName();
            final String lastLoginToken = loginInfo.getLastAuthToken();
            QGLog.d("GSHWLoginActivity", "loginInfo " + lastLoginName + " / " + TextUtils.isEmpty(lastLoginToken));
            if (!TextUtils.isEmpty(lastLoginToken)) {
                if (ConfigManager.getInstance().directAutoLogin) {
                    loginWithToken(lastLoginToken);
                } else {
                    showAutoLoginDialog(lastLoginName, lastLoginToken);
                }
                return;
            }
        }
        QGLog.d("GSHWLoginActivity", "showLoginView ");
        LoginTracker.onShowLoginView();
        //没有上次登录记录，或者没有更保存改到token,显示登录页
        showFragment(getOrCreateLoginFragment(), loginTag);
    }

    /**
     * The dialog reports back to this activity through AutoLoginDialog.Callback. The field keeps
     * it so onStop, onLoginComplete, checkGuestBindSuggestion and handleLoginSuccess can reach it
     * later.
     */
    private void showAutoLoginDialog(String userName, final String token) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        QGLog.d("GSHWLoginActivity", "showAutoLogin " + userName);
        autoLoginDialog = AutoLoginDialog.newInstance(userName, token, this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        autoLoginDialog.show(transaction, "");

    }

    /**
     * Returns null until a page has been committed, as in the loading-only start.
     */
    private Fragment getMainContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    /**
     * Passing false makes onCreate set autoLoginEnabled to false, so the login page is shown even
     * when a stored token exists.
     */
    public static void startLoginActivity(Activity context, boolean autoLogin) {
        Intent intent = new Intent(context, HWLoginActivity.class);
        intent.putExtra("autologin", autoLogin);
        LoginTracker.onActivityStart();
        context.startActivity(intent);
    }

    @Override
    public void onSuccess() {
        Log.d("GSHWLoginActivity", "account login success");
        handleLoginSuccess();
    }

    /**
     * Unlike onAuthError, this leaves the current page in place. The login_failed event lets pages
     * that subscribe to LoginEvent react.
     */
    @Override
    public void onFailure(String errHint) {
        dismissLoadingDelayed();
        Log.w("GSHWLoginActivity", "account login fail " + errHint);
        showToast(errHint);
        EventBus.getDefault().post(new LoginEvent("action.login_failed"));
        if (!TextUtils.isEmpty(redirectUrl)) {
            RedirectHelper.INSTANCE.open(this, redirectUrl);
        }
    }

    /**
     * A rejected token sends the user back to the login page instead of staying on the dialog or
     * loading view.
     */
    @Override
    public void onAuthError(String errHint) {
        dismissLoading();
        onLoginComplete(errHint);
    }

    /**
     * Only type 4 gets more handling here; for any other type the loading view closes and the
     * success event is posted. On the second reset page (a resend) only a message appears.
     * Otherwise the move to that page waits for the user to confirm, with the account filled in.
     */
    @Override
    public void onCodeSent(final String account, int type) {
        dismissLoadingDelayed();
        EventBus.getDefault().post(new LoginEvent("send_code.success"));
        if (type == 4) {
            //reset pwd
            try {
                if (getMainContentFragment() instanceof ResetPasswordFragment) {
                    MessageDialog.newInstance().show(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful));
                    return;
                }
                dismissLoading();
                MessageDialog.newInstance().showWithCallback(getSupportFragmentManager(), getString(R.string.gs_common_msg_send_code_successful), new MessageDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        resetPasswordFragment = getOrCreateResetPasswordFragment();
                        resetPasswordFragment.setAccount(account);
                        HWLoginActivity.this.showFragment(resetPasswordFragment, resetTwoTag);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                showToast(e.getMessage());
            }
        }
    }

    @Override
    public void onCodeError(String account, int type, String error) {
        dismissLoadingDelayed();
        EventBus.getDefault().post(new LoginEvent("send_code.failed", error));
        showToast(error);
    }

    /**
     * Reports state code 1 to the game before closing. The guest-bind callbacks report the same
     * code, while onLoginExit reports 2.
     */
    public void notifyGameAndFinish() {
        Log.d("GSHWLoginActivity", "notify game");
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(1);
        SDKImpl.getInstance().loginFinishNotifyGame(holder);
        finish();
    }

    @Override
    public AccountPresenter createPresenter() {
        return new AccountPresenter(this);
    }

    /**
     * Order matters: a logged-in guest with CD-key login shown finishes at once, before the bind
     * suggestion is considered. Example: logged-in guest, CD-key login off, guestShowBind true and
     * canShow true shows the bind page and keeps the activity open. Every other case notifies the
     * game and finishes.
     */
    private void checkGuestBindSuggestion() {
        Log.d("GSHWLoginActivity", "check show Guest Bind Suggest");
        final LoginTypeManager loginTypeManager = LoginTypeManager.INSTANCE;
        if (loginTypeManager.isLoggedIn() && loginTypeManager.getUser().isGuest() && InitData.Companion.getShowCDKeyLogin()) {
            notifyGameAndFinish();
            return;
        }
        if (loginTypeManager.isLoggedIn() && loginTypeManager.getUser().isGuest() && loginTypeManager.getInitData().getProductConfig().getGuestShowBind()) {
            if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
                autoLoginDialog.dismissAllowingStateLoss();
            }
            GuestBindFragment bindFragment = getOrCreateGuestBindFragment();
            if (GuestBindFragment.canShow(this)) {
                Log.d("GSHWLoginActivity", "go to binding fragment");
                showFragment(bindFragment, guestTag);
            } else {
                notifyGameAndFinish();
            }
        } else {
            notifyGameAndFinish();
        }
    }

    /**
     * The callback is attached only when a new instance is created, so a reused fragment keeps its
     * earlier callback. emailBindDisabled is applied on every call but only ever set to true here.
     */
    public GuestBindFragment getOrCreateGuestBindFragment() {
        GuestBindFragment bindFragment = (GuestBindFragment) getSupportFragmentManager().findFragmentByTag(guestTag);
        if (bindFragment == null) {
            bindFragment = GuestBindFragment.newInstance();
            bindFragment.setCallback(new GuestBindFragment.Callback() {
                @Override
                public void onOpenUserCenter() {
                    QGUserHolder holder = new QGUserHolder();
                    holder.setStateCode(1);
                    SDKImpl.getInstance().loginFinishNotifyGame(holder);
                    QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                    finish();
                }

                @Override
                public void onBindEmail() {
                    // When email binding is available, it opens BindEmailActivity and this
                    // activity stays open. Otherwise it takes the same path as onOpenUserCenter.
                    if (InitData.Companion.getShowEmailLogin() && !ConfigManager.getInstance().emailBindDisabled) {
                        BindEmailActivity.start(HWLoginActivity.this);
                    } else {
                        QGUserHolder holder = new QGUserHolder();
                        holder.setStateCode(1);
                        SDKImpl.getInstance().loginFinishNotifyGame(holder);
                        QuickGameManager.getInstance().enterUserCenter(HWLoginActivity.this);
                        finish();
                    }
                }

                @Override
                public void onSkip() {
                    notifyGameAndFinish();
                }
            });
        }
        if (ConfigManager.getInstance().emailBindDisabled) {
            bindFragment.emailBindDisabled = true;
        }
        return bindFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no page in the container, as under the loading view or the auto-login dialog, the
        // result has no page to go to.
        Fragment page = getMainContentFragment();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Entry from LoginCallback; it goes through the same success handling as the presenter's
     * onSuccess.
     */
    @Override
    public void onLoginFinished() {
        handleLoginSuccess();
    }

    /**
     * If the user needs activation, the invite page is shown and the flag cleared, so the next
     * success after activation goes on to the normal path. Otherwise the last login info picks the
     * path: open type "1" goes to the guest-bind check. A token login notifies the auto-login
     * dialog if one exists, or else runs the same check. Any other login shows a success dialog
     * whose dismissal notifies the game and finishes.
     */
    private void handleLoginSuccess() {
        Log.d("GSHWLoginActivity", "request login success");
        dismissLoadingDelayed();
        //服务器返回需要激活
        LoginTypeManager instance = LoginTypeManager.INSTANCE;
        if (instance.getUser() != null && instance.getUser().getNeedActive()) {
            PageFragment fragment = getOrCreateInviteFragment();
            showFragment(fragment, inviteTag);
            instance.getUser().setNeedActive(false);
            return;
        }

        LastLoginInfo loginInfo = LastLoginStore.INSTANCE.getLastLoginInfo();
        String userName = instance.getUser().getUsername();
        // The guest label replaces the username only for display in the success dialog.
        if (instance.getUser().isGuest()) {
            userName = getString(R.string.gs_login_msg_guest_username);
        }
        if (loginInfo.getLastOpenType().equals("1")) {
            checkGuestBindSuggestion();
        } else if (loginInfo.getAuthLogin()) {
            if (autoLoginDialog != null) {
                autoLoginDialog.notifyLoginSuccess();
            } else {
                checkGuestBindSuggestion();
            }
        } else {
            dismissLoading();
            LoginSuccessDialog loginSuccessDialog = LoginSuccessDialog.newInstance(userName);
            loginSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notifyGameAndFinish();
                }
            });
            loginSuccessDialog.show(getSupportFragmentManager(), userName);
        }
    }

    /**
     * Every message in this activity, including presenter errors, is shown through AgreementDialog
     * rather than a system toast.
     */
    @Override
    public void showToast(String msg) {
        AgreementDialog.INSTANCE.show(this, msg);
    }

    /**
     * Unlike loginWithToken, this shows no loading view and does not check whether the activity is
     * finishing.
     */
    @Override
    public void onTokenReceived(String token) {
        mPresenter.loginWithAuthToken(token);
    }

    /**
     * Pops one page when more than one is stacked, then finishes and reports state code 2 to the
     * game.
     */
    @Override
    public void onLoginExit() {
        final FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        }
        finish();
        QGUserHolder holder = new QGUserHolder();
        holder.setStateCode(2);
        SDKImpl.getInstance().loginFinishNotifyGame(holder);
    }

    @Override
    public void showRegisterView() {
        showFragment(getOrCreateRegisterFragment(), registerTag);
    }

    @Override
    public void activateInviteCode(String code) {
        mPresenter.activateInviteCode(code);
    }

    @Override
    public void loginAsGuest() {
        showLoading("");
        mPresenter.loginWithSession();
    }

    @Override
    public void showResetFirstStep() {
        showFragment(getOrCreateResetFirstFragment(), resetOneTag);
    }

    @Override
    public void resetPassword(final String email, final String password, final String code) {
        showLoading(getString(R.string.gs_common_msg_committing));
        mPresenter.resetPassword(email, code, password);
    }

    @Override
    public void registerAccount(final String email, final String password, final String confirmPassword, final String code) {
        showLoading(getString(R.string.gs_common_msg_committing));
        mPresenter.bindEmailAccount(email, password, code, email);

    }

    @Override
    public void showLoginFragment() {
        showFragment(getOrCreateLoginFragment(), loginTag);
    }

    /**
     * Code 10 opens the email login page; any other value gets LoginRouter's alternate page. Both
     * are added under loginTag, so getOrCreateLoginFragment may later return one of these pages
     * instead of building the router's default.
     */
    @Override
    public void showLoginTypeFragment(int stateCode) {
        switch (stateCode) {
            case 10:
                BaseFragment fragment = new EmailLoginFragment();
                fragment.setLoginHost(this);
                showFragment(fragment, loginTag);
                break;
            default:
                fragment = LoginRouter.INSTANCE.createAlternateLoginFragment();
                fragment.setLoginHost(this);
                showFragment(fragment, loginTag);
                break;
        }
    }

    @Override
    public void loginWithAccount(final String account, final String password) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        mPresenter.loginWithPassword(account, password);
    }

    @Override
    public void sendEmailCode(final String email, final int type) {
        showLoading();
        mPresenter.sendEmailCode(email, type);
    }

    @Override
    public void loginWithThirdParty(String userOpenId, String token, String accessToken, String appToken, String openType) {
        showLoading(getString(R.string.gs_common_msg_logging_in));
        mPresenter.loginWithOpenId(openType, userOpenId, token, accessToken, appToken);
    }

    /**
     * setFromLogin(true) is applied to reused instances as well as new ones.
     */
    public PageFragment getOrCreateRegisterFragment() {
        RegisterFragment registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag(registerTag);
        if (registerFragment == null) {
            registerFragment = RegisterFragment.Companion.newInstance();
        }
        registerFragment.setFromLogin(true);
        return registerFragment;
    }

    /**
     * Also stores the result in the resetPasswordFragment field, replacing any earlier reference.
     */
    public ResetPasswordFragment getOrCreateResetPasswordFragment() {
        resetPasswordFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(resetTwoTag);
        if (resetPasswordFragment == null) {
            resetPasswordFragment = new ResetPasswordFragment();
        }
        return resetPasswordFragment;
    }

    /**
     * The login host is set only on a new instance; a page found by tag keeps whatever host it
     * already had.
     */
    public PageFragment getOrCreateLoginFragment() {
        BaseFragment loginFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(loginTag);
        if (loginFragment == null) {
            loginFragment = LoginRouter.INSTANCE.createLoginFragment();
            loginFragment.setLoginHost(this);
        }
        return loginFragment;
    }

    public PageFragment getOrCreateResetFirstFragment() {
        ResetPasswordStartFragment resetOneFragment = (ResetPasswordStartFragment) getSupportFragmentManager().findFragmentByTag(resetOneTag);
        if (resetOneFragment == null) {
            resetOneFragment = new ResetPasswordStartFragment();
        }
        return resetOneFragment;
    }

    public PageFragment getOrCreateInviteFragment() {
        InviteCodeFragment inviteFragment = (InviteCodeFragment) getSupportFragmentManager().findFragmentByTag(inviteTag);
        if (inviteFragment == null) {
            inviteFragment = new InviteCodeFragment();
        }
        return inviteFragment;
    }


    /**
     * An action extra of "loading" shows only the loading view and skips auto-login entirely,
     * leaving the container empty until a later callback places a page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginTracker.onActivityCreate();
        // set content
        setContentView(R.layout.qg_activity_main);
        setLoginBackground();
        autoLoginEnabled = getIntent().getBooleanExtra("autologin", true);
        String action = getIntent().getStringExtra("action");
        if (!TextUtils.isEmpty(action) && action.equals("loading")) {
            //direct loading
            Log.d("GSHWLoginActivity", "loading view ");
            showLoading("");
        } else {
            Log.d("GSHWLoginActivity", "start Login");
            tryAutoLogin();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the auto-login dialog and the loading view so neither stays up while the activity is
     * hidden; dismissAllowingStateLoss avoids failing once the state has been saved.
     */
    @Override
    protected void onStop() {
        if (autoLoginDialog != null && autoLoginDialog.getDialog() != null && autoLoginDialog.getDialog().isShowing()) {
            autoLoginDialog.dismissAllowingStateLoss();
        }
        dismissLoading();
        super.onStop();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the dialogs and loading view can be
     * touched directly. On success the event's token goes in the access-token slot, with empty
     * strings for the other tokens. Result codes other than RESULT_OK and RESULT_CANCELED show the
     * event's error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginMessageEvent event) {
        // Epic's sign-in result: success logs in through the presenter like the other providers.
        if (event.getResultCode() == RESULT_OK) {
            showLoading(getString(R.string.gs_common_msg_logging_in));
            mPresenter.loginWithOpenId(event.getOpenType(), event.getUid(), "", event.getToken(), "");
        } else if (event.getResultCode() == RESULT_CANCELED) {
            showLoginCancelled();
        } else {
            showToast(event.getError());
        }
    }

    @Override
    public void popFragmentBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Posting to the main looper defers the check until the current main-thread work ends, and
     * lets callers on any thread request it.
     */
    @Override
    public void postGuestBindCheck() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkGuestBindSuggestion();
            }
        });
    }

    @Override
    public void showLoginCancelled() {
        AgreementDialog.INSTANCE.show(this, R.string.gs_login_msg_login_cancel);
    }
}
