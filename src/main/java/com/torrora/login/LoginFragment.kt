/*
 * Builds and drives the login screen. After inflation it shows or hides each provider button from
 * the InitData flags, then arranges the large and small Facebook, guest and Google buttons by
 * orientation, login-type count and config keys. Each click first passes the agreement gate in
 * checkAgreement. It then records an open-type code in HWLoginActivity.chosenOpenType and hands
 * off to a provider helper, to an activity, or to callback for email and guest login. Provider
 * outcomes, whether a helper delivers them or onActivityResult decodes them for VK and TikTok, all
 * end in loginListener, which logs, tracks Google and Facebook events and forwards to callback.
 */
package com.torrora.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.TGLoginActivity
import com.torrora.android.sdk.thirdlogin.VKLoginHelper

/**
 * Login screen that shows only the providers enabled in InitData. Each provider's click stores its
 * open type in HWLoginActivity.chosenOpenType before starting that provider. All results go through
 * loginListener to callback.
 */
class LoginFragment : BaseFragment(), View.OnClickListener {

    companion object {
        private const val TAG = "GSLoginFragment"
    }
    private var titleText: TextView? = null
    private var logoImage: ImageView? = null
    /**
     * Created in initViews from the activity and the root view; onLoginClick reads account and
     * password through it, and onStop forwards to it.
     */
    private var emailHelper: EmailLoginForm? = null
    private var emailPasswordLayout: LinearLayout? = null
    /**
     * Shown only when both the large guest layout and the new Facebook layout are visible at the
     * same time.
     */
    private var intervalText: TextView? = null
    private var loginButton: TextView? = null
    private var registerText: TextView? = null
    private var forgotText: TextView? = null
    /**
     * Its checked state is what checkAgreement tests; when the agreement row is hidden,
     * setupAgreement forces it to checked.
     */
    private var agreeCheckBox: CheckBox? = null
    private var clauseText: TextView? = null
    private var telegramButton: View? = null
    private var xButton: View? = null
    private var qooButton: View? = null
    private var naverButton: View? = null
    private var lineButton: View? = null
    private var tiktokButton: View? = null
    private var playGameButton: View? = null
    private var epicButton: View? = null
    private var vkButton: View? = null
    private var guestButton: View? = null
    private var googleButton: View? = null
    private var facebookButton: View? = null
    private var kakaoButton: View? = null
    private var taptapButton: View? = null
    private var appleButton: View? = null
    /**
     * Large Facebook button for portrait; setupPortraitButtons tests its visibility to decide
     * whether the combined guest-and-Facebook rules run at all.
     */
    private var fbLoginLayout: LinearLayout? = null
    /**
     * Shown or hidden as a group with guestLoginLayout, fbLoginNewLayout and intervalText by the
     * orientation rules.
     */
    private var guestAndFbLayout: LinearLayout? = null
    private var guestLoginLayout: LinearLayout? = null
    private var agreementLayout: LinearLayout? = null
    private var googleLoginLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    /**
     * Hidden when email login is off; its click goes straight to callback without running
     * checkAgreement.
     */
    private var ibLoginLayout: LinearLayout? = null


    /**
     * Open-type codes written to HWLoginActivity.chosenOpenType and matched in showLastLoginFlag;
     * the remaining codes appear as literals or as constants declared further down.
     */
    private  val  XLOGIN="10"            // X
    private  val  QOOLOGIN="24"            // QOO
    private  val  NAVERLOGIN="9"            // Naver
    private  val  LINELOGIN="11"            // LINE
    private  val  APPLELOGIN="16"            // Apple

    private  val TIK_TOK_LOGIN="27";
    /**
     * One instance is shared by every provider helper and by onActivityResult, so all outcomes
     * take the same path. Only openType 8 (set by the Google buttons) and 6 (set by the Facebook
     * buttons) feed LoginTracker; the others only log.
     */
    private val loginListener: LoginResultListener = object : LoginResultListener {
        override fun onLoginSuccess(
            uid: String,
            extra: String?,
            accessToken: String,
            appToken: String,
            openType: String
        ) {
            Log.d(TAG, "loginSuccessful $openType")
            if ("8" == openType) {
                LoginTracker.trackGoogleSuccess()
            } else if ("6" == openType) {
                LoginTracker.trackFacebookSuccess()
            }
            // Success leaves the loading indicator alone and passes the provider's uid and tokens
            // to callback to continue the login.
            callback?.loginWithThirdParty(uid, extra, accessToken, appToken, openType)
        }

        override fun onLoginError(openType: String, message: String) {
            Log.d(TAG, "loginError $message")
            if ("8" == openType) {
                LoginTracker.trackGoogleError(message)
            } else if ("6" == openType) {
                LoginTracker.trackFacebookError(message)
            }
            // Error and cancel both end the attempt, so they clear the loading indicator before
            // telling callback.
            dismissLoading()
            callback?.showToast(message)
        }

        override fun onLoginCancel(openType: String) {
            Log.d(TAG, "loginCancel")
            if ("8" == openType) {
                LoginTracker.trackGoogleCancel()
            } else if ("6" == openType) {
                LoginTracker.trackFacebookCancel()
            }
            dismissLoading()
            callback?.showLoginCancelled()
        }
    }

    /**
     * Built on first use, so the Facebook helper exists only after a Facebook click or after a
     * result arrives while showFBLogin is true; init binds it to loginListener.
     */
    private val facebookHelper: FacebookLoginHelper by lazy {
        val helper = FacebookLoginHelper()
        helper.init(loginListener)
        helper
    }

    /**
     * These helpers call requireActivity() during lazy init, so their first access must happen
     * while the fragment is attached, or it throws IllegalStateException.
     */
    private val naverHelper: NaverLoginHelper by lazy {
        val helper = NaverLoginHelper()
        helper.init(requireActivity(), loginListener)
        helper
    }


    private val xHelper: XLoginHelper by lazy {
        val helper = XLoginHelper()
        helper.init(requireActivity(), loginListener)
        helper
    }

    private val lineHelper: LineLoginHelper by lazy {
        val helper = LineLoginHelper()
        helper.init(requireActivity(), loginListener)
        helper
    }

    /**
     * Unlike the other lazy helpers, it gets no listener at construction; onTaptapClick passes
     * loginListener on each login call.
     */
    private val taptapHelper: TaptapLoginHelper by lazy {
        TaptapLoginHelper()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, so the show event is not tracked again when only the
        // view is recreated.
        LoginTracker.trackLoginShow()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_login, container, false)
        // Order matters: setupListeners needs the views found by initViews, and setupAgreement
        // sets the checkbox before it attaches the change listener.
        initViews(view)
        setupListeners()
        setupAgreement()
        showLastLoginFlag(view)
        return view
    }

    private fun initViews(view: View) {
        emailHelper = EmailLoginForm(requireActivity(), view)
        logoImage = view.findViewById(R.id.iv_login_logo)
        titleText = view.findViewById(R.id.tv_title)
        forgotText = view.findViewById(R.id.tv_forgot)
        registerText = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        facebookButton = view.findViewById(R.id.bottom_login_facebook)
        naverButton = view.findViewById(R.id.bottom_login_naver)
        xButton = view.findViewById(R.id.bottom_login_x)
        lineButton = view.findViewById(R.id.bottom_login_line)
        vkButton = view.findViewById(R.id.bottom_login_vk)
        appleButton = view.findViewById(R.id.bottom_login_apple)
        playGameButton = view.findViewById(R.id.bottom_login_playgame)
        taptapButton = view.findViewById(R.id.bottom_login_taptap)
        qooButton = view.findViewById(R.id.bottom_login_qoo)
        tiktokButton = view.findViewById(R.id.bottom_login_tiktok)
        kakaoButton = view.findViewById(R.id.bottom_login_kakao)
        telegramButton = view.findViewById(R.id.bottom_login_telegram)
        epicButton = view.findViewById(R.id.bottom_login_epic)
        googleButton = view.findViewById(R.id.bottom_login_google)
        guestButton = view.findViewById(R.id.bottom_login_guest)
        googleLoginLayout = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLoginLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)
        intervalText = view.findViewById(R.id.interval_tv)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        ibLoginLayout = view.findViewById(R.id.layout_login_ib)
        clauseText = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)
        // The exit button is wired here rather than in setupListeners, and it runs the same path
        // as a back press.
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onExitClick(it) }

        // getIdentifier returns 0 when the app package has no drawable named bg_login_hw, and the
        // layout's own background then stays.
        val loginBackground =
            resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (loginBackground != 0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(loginBackground)
        }
        // Without email login the whole email block is hidden, and bg_automatic_hw, if present,
        // replaces any background set above.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            ibLoginLayout?.visibility = View.GONE
            val automaticBackground =
                resources.getIdentifier("bg_automatic_hw", "drawable", requireActivity().packageName)
            if (automaticBackground != 0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(automaticBackground)
            }
        }
        // useLogo makes the logo and the title mutually exclusive.
        logoImage?.visibility = if (ConfigManager.getInstance().useLogo) View.VISIBLE else View.GONE
        titleText?.visibility = if (ConfigManager.getInstance().useLogo) View.GONE else View.VISIBLE
        // Plain per-provider toggles from InitData. The portrait and landscape rules run
        // afterwards and may override Facebook, guest and Google visibility, so they must stay
        // last. googleButton is not toggled here; only the landscape rules change it.
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        xButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE
        kakaoButton?.visibility = if (InitData.showKaKaoLogin) View.VISIBLE else View.GONE
        telegramButton?.visibility = if (InitData.showTelegramLogin) View.VISIBLE else View.GONE
        epicButton?.visibility = if (InitData.showEpicLogin) View.VISIBLE else View.GONE
        // Each of these returns early for the other orientation, so only one set of rules applies
        // per inflation.
        setupPortraitButtons()
        setupLandscapeButtons()
    }

    private fun setupListeners() {
        // The Google, guest and Facebook views share this fragment as their listener and are told
        // apart by id in onClick; every other button gets its own lambda.
        googleLoginLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)
        forgotText?.setOnClickListener { onForgotClick(it) }
        registerText?.setOnClickListener { onRegisterClick(it) }
        // Only the email login button is wrapped in ClickActionWrapper.
        loginButton?.setOnClickListener(ClickActionWrapper { onLoginClick(it) })
        playGameButton?.setOnClickListener { onPlayGameClick(it) }
        naverButton?.setOnClickListener { onNaverClick(it) }
        xButton?.setOnClickListener { onXClick(it) }
        lineButton?.setOnClickListener { onLineClick(it) }
        vkButton?.setOnClickListener { onVkClick(it) }
        appleButton?.setOnClickListener { onAppleClick(it) }
        taptapButton?.setOnClickListener { onTaptapClick(it) }
        qooButton?.setOnClickListener { onQooClick(it) }
        tiktokButton?.setOnClickListener { onTiktokClick(it) }
        kakaoButton?.setOnClickListener { onKakaoClick(it) }
        telegramButton?.setOnClickListener { onTelegramClick(it) }
        epicButton?.setOnClickListener { onEpicClick(it) }
        ibLoginLayout?.setOnClickListener { callback?.showLoginTypeFragment(10) }

        // One touch listener instance is shared by the icon buttons listed below.
        val touchListener = View.OnTouchListener { v, event -> onTouchAlpha(v, event) }
        googleButton?.setOnTouchListener(touchListener)
        guestButton?.setOnTouchListener(touchListener)
        facebookButton?.setOnTouchListener(touchListener)
        naverButton?.setOnTouchListener(touchListener)
        lineButton?.setOnTouchListener(touchListener)
        xButton?.setOnTouchListener(touchListener)
        vkButton?.setOnTouchListener(touchListener)
        appleButton?.setOnTouchListener(touchListener)
        playGameButton?.setOnTouchListener(touchListener)
        taptapButton?.setOnTouchListener(touchListener)
        qooButton?.setOnTouchListener(touchListener)
        telegramButton?.setOnTouchListener(touchListener)
        epicButton?.setOnTouchListener(touchListener)
    }

    private fun setupAgreement() {
        AccountApi.loadConfig()
        // When the SDK config asks for the terms row, the saved consent is restored; otherwise the
        // box is forced to checked, so checkAgreement never blocks.
        if (SDKImpl.getInstance().getSdkConfig().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            ClauseTextHelper.setClauseText(requireActivity(), clauseText)
            agreeCheckBox?.isChecked = AgreementPrefs.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        }
        // Attached after the initial isChecked assignment, so restoring or forcing the state does
        // not write back to AgreementPrefs; each later toggle is saved.
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreeChanged(buttonView, isChecked)
        }
    }

    /**
     * Landscape counterpart of setupPortraitButtons; it acts only when email login is shown and
     * keepLandscapeLayout is false.
     */
    private fun setupLandscapeButtons() {
        if (!ClauseTextHelper.isLandscape(requireContext())) {
            Log.d(TAG, "not Landscape")
            return
        }
        if (InitData.showEmailLogin && !ConfigManager.getInstance().keepLandscapeLayout) {
            titleText?.visibility = View.GONE
            // With more than two login types and Google enabled, the large Google row gives way to
            // the small icon. Example: three types including Google give the small icon, unless
            // LandscapeLargeBtn is 8.
            if (LoginTypeManager.getInitData().loginTypes.size > 2 && InitData.showGoogleLogin) {
                googleButton?.visibility = View.VISIBLE
                googleLoginLayout?.visibility = View.GONE
            }
            // open type of the login shown as a large button
            val largeButtonType = ConfigStore.getString(requireContext(), "LandscapeLargeBtn")!!
            // A blank value keeps the layout set above; the !! requires ConfigStore to return a
            // non-null string. Values other than 8, 6 and 1, or a provider that InitData turns
            // off, change nothing.
            if (largeButtonType.isNotBlank()) {
                when (largeButtonType) {
                    "8" -> if (InitData.showGoogleLogin) {
                        googleButton?.visibility = View.GONE
                        googleLoginLayout?.visibility = View.VISIBLE
                    }
                    "6" -> if (InitData.showFBLogin) {
                        // Facebook takes its large half of the combined row, while the guest half
                        // and the separator are hidden.
                        facebookButton?.visibility = View.GONE
                        guestAndFbLayout?.visibility = View.VISIBLE
                        fbLoginNewLayout?.visibility = View.VISIBLE
                        guestLoginLayout?.visibility = View.GONE
                        intervalText?.visibility = View.GONE
                    }
                    "1" -> if (InitData.showGuestLogin) {
                        // Mirror of the Facebook case: guest takes its large half, and Facebook's
                        // half and the separator are hidden.
                        guestButton?.visibility = View.GONE
                        guestAndFbLayout?.visibility = View.VISIBLE
                        guestLoginLayout?.visibility = View.VISIBLE
                        intervalText?.visibility = View.GONE
                        fbLoginNewLayout?.visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * Returns true when the user must still accept the terms: the box exists and is unchecked, so
     * the dialog is shown and each caller returns early. A missing or checked box returns false
     * and lets the click proceed.
     */
    private fun checkAgreement(): Boolean {

        if(  agreeCheckBox != null  ){
            if(!agreeCheckBox?.isChecked()!!){
                AgreementDialog.show(
                    activity,
                    SDKImpl.getInstance().context.getString(R.string.sdk_agreement_content3)
                )
                return true
            }
        }
        return false

    }

    private  fun  onAppleClick(view:View){
        Log.d(TAG, "appleLogin")
        if (checkAgreement()) {
            return
        }

        // Each provider click records its code before the helper starts, so anything that later
        // reads chosenOpenType sees the provider just chosen.
        HWLoginActivity.chosenOpenType = APPLELOGIN

        val activity = getActivity()
        // getActivity() is null once the fragment is detached; the Apple flow is then skipped
        // without error, whereas handlers using requireActivity() throw.
        if (activity != null) {

            AppleLoginHelper.login(activity, loginListener)
        }
    }

    private  fun  onTelegramClick(view: View){
        if (checkAgreement()) {
            return
        }
        // Telegram reports back through onActivityResult, where TGLoginActivity.onActivityResult
        // receives loginListener.
        HWLoginActivity.chosenOpenType = "32"


        TGLoginActivity.login(requireActivity())

    }


    /**
     * Portrait only; it chooses between the large Facebook button, the combined guest-and-Facebook
     * row, and plain small icons.
     */
    private fun setupPortraitButtons() {
        if (ClauseTextHelper.isLandscape(requireContext())) {
            // 大按钮布局只用于竖屏
            Log.d(TAG, "Landscape")

            return
        }

        // The SDK config can force the large Facebook button whenever Facebook is enabled; the
        // visible fbLoginLayout then skips the combined-row rules below.
        if (InitData.showFBLogin && SDKImpl.getInstance().getSdkConfig().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookButton?.visibility = View.GONE
        }
        // Combined-row rule: three or fewer login types with Facebook or guest enabled, or exactly
        // four that include email (13) with both Facebook and guest. Example: four types with 13,
        // Facebook and guest give the combined row; four types without 13 hide it.
        if (fbLoginLayout == null || fbLoginLayout?.visibility != View.VISIBLE) {
            val loginTypesCount = LoginTypeManager.getInitData().loginTypes.size
            val isFbLogin = InitData.showFBLogin
            val isGuestLogin = InitData.showGuestLogin
            val loginTypesContainLogin =
                LoginTypeManager.getInitData().loginTypes.contains("13")


            if ((loginTypesCount <= 3 && (isFbLogin || isGuestLogin))
                || (loginTypesCount == 4 && loginTypesContainLogin && isFbLogin && isGuestLogin)
            ) {
                guestAndFbLayout?.visibility = View.VISIBLE
                // Each enabled provider drops its small icon in favour of its half of the combined
                // row; a disabled provider hides its half.
                if (InitData.showGuestLogin) {
                    guestButton?.visibility = View.GONE
                } else {
                    guestLoginLayout?.visibility = View.GONE
                }
                if (InitData.showFBLogin) {
                    facebookButton?.visibility = View.GONE
                } else {
                    fbLoginNewLayout?.visibility = View.GONE
                }

                // The separator appears only when both halves are visible.
                val guestVisible = guestLoginLayout?.visibility == View.VISIBLE
                val fbNewVisible = fbLoginNewLayout?.visibility == View.VISIBLE
                if (guestVisible && fbNewVisible) {
                    intervalText?.visibility = View.VISIBLE
                } else {
                    intervalText?.visibility = View.GONE
                }

                // When Facebook is the only half left visible, the combined row is dropped for the
                // standalone large Facebook layout. Example: three types with guest off and
                // Facebook on, with the new Facebook layout left visible by the XML, end with
                // fbLoginLayout shown.
                if ((guestLoginLayout?.visibility == View.GONE) && (fbLoginNewLayout?.visibility == View.VISIBLE)) {
                    guestAndFbLayout?.visibility = View.GONE
                    fbLoginLayout?.visibility = View.VISIBLE
                }
            } else {
                guestAndFbLayout?.visibility = View.GONE
            }
        }

    }

    private fun onRegisterClick(view: View) {
        if (checkAgreement()) {
            return
        }
        callback?.showRegisterView()
    }

    private fun onLoginClick(view: View) {
        if (checkAgreement()) {
            return
        }
        val account = emailHelper?.getAccount()
        val password = emailHelper?.getPassword()
        // Both fields must be non-empty, or the click does nothing and no open type is recorded;
        // TextUtils.isEmpty treats null as empty, so a missing emailHelper also blocks.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            HWLoginActivity.chosenOpenType = "13"
            callback?.loginWithAccount(account!!, password!!)
        }
    }

    private fun onPlayGameClick(view: View) {
        if (checkAgreement()) {
            return
        }

        HWLoginActivity.chosenOpenType = PLAYGAMELOGIN

          // This helper receives loginListener directly, whereas VK and TikTok only start their
          // flow and return through onActivityResult.
          PlayGameLoginHelper.login(requireActivity(), loginListener)
    }

    private fun onLineClick(view: View) {
        if (checkAgreement()) {
            return
        }
        HWLoginActivity.chosenOpenType = LINELOGIN

        // lineHelper and xHelper received loginListener at lazy init; here they get only the
        // activity, which may be null.
        lineHelper.login(activity)
    }


    private fun onXClick(view: View) {
        if (checkAgreement()) {
            return
        }

        HWLoginActivity.chosenOpenType = XLOGIN

        xHelper.login(activity)
    }

    private fun onQooClick(view: View) {
        if (checkAgreement()) {
            return
        }

        resetLoginError("")

        HWLoginActivity.chosenOpenType = QOOLOGIN

        QooLoginHelper.login(requireActivity(), loginListener)
    }

    private fun onEpicClick(view: View) {
        if (checkAgreement()) {
            return
        }
        HWLoginActivity.chosenOpenType = "33"

        EpicLoginAct.login(requireActivity())

    }

    private fun onExitClick(view: View) {
        // The Boolean from onBackPressed is ignored; the exit button triggers the same tracking,
        // clearing and callback as a back press.
        onBackPressed()
    }

    private fun onKakaoClick(view: View) {
        if (checkAgreement()) {
            return
        }
        HWLoginActivity.chosenOpenType = "31"
        // Kakao gets a Context rather than an Activity.
        KakaoLoginHelper.login(requireContext(), loginListener)
    }

    private  fun  onTaptapClick(view: View ){
        if (checkAgreement()) {
            return
        }
        HWLoginActivity.chosenOpenType = TAPLOGIN
        taptapHelper.login(requireActivity(), loginListener)

    }

    private fun onTiktokClick(view: View) {
        if (checkAgreement()) {
            return
        }

        HWLoginActivity.chosenOpenType = TIK_TOK_LOGIN

        // Only starts the flow; the outcome arrives in onActivityResult.
        TiktokLoginHelper.login(requireActivity())
    }

    /**
     * Declared near its use, but as an instance property it is initialized at construction, before
     * any click can read it.
     */
    private  val  TAPLOGIN="21"   // TapTap
    private fun onVkClick(view: View) {
        if (checkAgreement()) {
            return
        }

        HWLoginActivity.chosenOpenType = VKLOGIN

        VKLoginHelper.login(requireActivity())
    }

    /**
     * Press feedback only: alpha drops to 0.6 on down and returns to 1.0 on up or cancel.
     * Returning false leaves the event unconsumed, so the click listener still fires.
     */
    private  fun  onTouchAlpha(v:View,event:MotionEvent) : Boolean{
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.setAlpha(0.6f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.setAlpha(1.0f)
        }
        return false
    }


    private  val  PLAYGAMELOGIN="17";   // Playgame
    private  val VKLOGIN="14";   // VK

    private  val GUESTLOGIN="1";   // 游客

    private fun onForgotClick(view: View) {
        if (checkAgreement()) {
            return
        }
        callback?.showResetFirstStep()

    }

    private fun onNaverClick(view: View) {
        if (checkAgreement()) {
            return
        }
        HWLoginActivity.chosenOpenType = NAVERLOGIN

        naverHelper.login(activity)
    }





    /**
     * Marks the last provider's button only when the ShowLastLogin config key is true; an empty
     * stored open type shows no marker.
     */
    private fun showLastLoginFlag(view: View) {
        if (!ConfigStore.getBoolean(requireContext(), "ShowLastLogin")) {
            return
        }
        val lastLogin = LastLoginStore.getLastLoginInfo()
        val openType = lastLogin.lastOpenType
        if (openType.isEmpty()) return
        // 邮箱(13)与游客(1)登录不显示标记
        if (openType == "13" || openType == GUESTLOGIN) {
            return
        }
        // Codes without a branch here show no marker.
        when (openType) {
            "6" -> view.findViewById<View>(R.id.flag_last_login_fb)?.visibility = View.VISIBLE
            "8" -> view.findViewById<View>(R.id.flag_last_login_google)?.visibility = View.VISIBLE
            NAVERLOGIN -> view.findViewById<View>(R.id.flag_last_login_naver)?.visibility = View.VISIBLE
            XLOGIN -> view.findViewById<View>(R.id.flag_last_login_x)?.visibility = View.VISIBLE
            PLAYGAMELOGIN -> view.findViewById<View>(R.id.flag_last_login_playgame)?.visibility = View.VISIBLE
            QOOLOGIN -> view.findViewById<View>(R.id.flag_last_login_qoo)?.visibility = View.VISIBLE
            TIK_TOK_LOGIN -> view.findViewById<View>(R.id.flag_last_login_tk)?.visibility = View.VISIBLE
            "31" -> view.findViewById<View>(R.id.flag_last_login_kakao)?.visibility = View.VISIBLE
            VKLOGIN -> view.findViewById<View>(R.id.flag_last_login_vk)?.visibility = View.VISIBLE
            LINELOGIN -> view.findViewById<View>(R.id.flag_last_login_line)?.visibility = View.VISIBLE
            APPLELOGIN -> view.findViewById<View>(R.id.flag_last_login_apple)?.visibility = View.VISIBLE
            "33" -> view.findViewById<View>(R.id.flag_last_login_epic)?.visibility = View.VISIBLE
            "32" -> view.findViewById<View>(R.id.flag_last_login_telegram)?.visibility = View.VISIBLE
            TAPLOGIN -> view.findViewById<View>(R.id.flag_last_login_taptap)?.visibility = View.VISIBLE
        }
    }

    private  fun  onAgreeChanged(buttonView:CompoundButton ,isChecked:Boolean){

        // Each toggle is saved, so setupAgreement restores it on the next inflation when the terms
        // row is shown.
        AgreementPrefs.setAgreed(requireContext(), isChecked)

    }

    /**
     * Forwards each result to every enabled helper (Facebook, Google, X, Line and Telegram)
     * without checking the request code here. VK and TikTok are decoded inline, and for a given
     * request code at most one of those two branches runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (InitData.showFBLogin) {
            facebookHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showGoogleLogin) {
            GoogleLoginHelper.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) {
            xHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showLineLogin) {
            lineHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showTelegramLogin) {
            TGLoginActivity.onActivityResult(requestCode, resultCode, data, loginListener)
        }
        // 1211: VK login request, 1024: TikTok login request
        if (InitData.showVKLogin && requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token")
                    Log.d(TAG, "vk login success uid=$uid")
                    // The uid arrives as a Long extra that defaults to -1 and is passed on as
                    // text; the token fills the accessToken slot and appToken stays empty.
                    loginListener.onLoginSuccess(uid.toString(), "", token, "", VKLOGIN)
                }
                // Any result code other than OK or CANCELED counts as an error, using the error
                // extra or else an empty message.
                Activity.RESULT_CANCELED -> loginListener.onLoginCancel(VKLOGIN)
                else -> loginListener.onLoginError(VKLOGIN, data?.getStringExtra("error") ?: "")
            }
        } else if (InitData.showTiktok && requestCode == 1024) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val accessToken = data?.getStringExtra("Access_Token")
                    val codeVerifier = data?.getStringExtra("Code_Verifier")
                    Log.d(TAG, "tiktok login success")
                    // No uid comes back here, so the text null is sent as uid; the access token
                    // fills accessToken and the code verifier fills the appToken slot.
                    loginListener.onLoginSuccess("null", "", accessToken, codeVerifier, TIK_TOK_LOGIN)
                }
                Activity.RESULT_CANCELED -> loginListener.onLoginCancel(TIK_TOK_LOGIN)
                else -> loginListener.onLoginError(TIK_TOK_LOGIN, data?.getStringExtra("error") ?: "")
            }
        }
    }

    /**
     * Serves only the views registered with this fragment in setupListeners. The agreement gate
     * runs before the id is checked, so any of those views can show the dialog.
     */
    override fun onClick(v: View) {
        if (checkAgreement()) {
            return
        }
        when (v.id) {
            R.id.ll_guest_login_new, R.id.bottom_login_guest -> {
                HWLoginActivity.chosenOpenType = GUESTLOGIN
                callback?.loginAsGuest()
            }
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.bottom_login_facebook -> {
                HWLoginActivity.chosenOpenType = "6"
                LoginTracker.trackFacebookClick()
                // The first Facebook click is what creates facebookHelper lazily.
                facebookHelper.login(activity)
            }
            R.id.bottom_login_google, R.id.ll_google_login -> {
                HWLoginActivity.chosenOpenType = "8"
                LoginTracker.trackGoogleClick()
                resetLoginError("")
                GoogleLoginHelper.login(requireActivity(), loginListener)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        "action.login_failed" == event.action
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        // The email form is stopped before super.onStop().
        emailHelper?.onStop()
        super.onStop()
    }

    override fun onBackPressed(): Boolean {
        // Returns true so the back press counts as handled here; LoginTypeManager is cleared
        // before callback is told about the exit.
        LoginTracker.trackLoginClose()
        LoginTypeManager.clear()
        callback?.onLoginExit()
        return true
    }
}
