/*
 * Hosts the Cocos2d-x game and connects it to a gamepad controller service and a payment service.
 * onCreate stores the instance statically, hands the static Handler to Utils, configures the
 * controller, cursor, stick and key services, then registers if the helper app is installed.
 * Strings posted from the game are parsed by the Handler to set screen height, start payments and
 * show or hide the cursor. Gamepad callbacks and payment results flow back through Utils native
 * methods, while shared flags track the key guide, device presence and cursor mode.
 */
package com.valnetor.lightofglory.brisato;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.valnetor.lightofglory.Utils;
import com.brisato.lib.controller.CombKeyService;
import com.brisato.lib.controller.ContinuesKeyService;
import com.brisato.lib.controller.Controller;
import com.brisato.lib.controller.ControllerDevice;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.ControllerServiceException;
import com.brisato.lib.controller.CursorService;
import com.brisato.lib.controller.OnKeyListener;
import com.brisato.lib.controller.OnSimpleStickListener;
import com.brisato.lib.controller.OnStateListener;
import com.brisato.lib.controller.OnStickListener;
import com.brisato.lib.controller.StickEvent;
import com.brisato.lib.controller.StickSimService;
import com.brisato.payment.BrisatoPayment;
import com.brisato.payment.BrisatoPaymentService;
import com.brisato.payment.OnPaymentResultListener;
import com.brisato.payment.PaymentOrder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LightOfGloryBrisato extends Cocos2dxActivity implements OnKeyListener, OnStateListener, ControllerService.OnControllerSeviceListener,
        OnStickListener, CombKeyService.OnCombKeyListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnSimpleStickListener, BrisatoPaymentService.OnPaymentSeviceListener,
        OnPaymentResultListener {
    /**
     * Set in onCreate and read by the static Handler and by Const; it is null until the first
     * activity is created.
     */
    public static LightOfGloryBrisato lightOfGloryBrisato;

    static {
        // Loads the native library when the class initializes, before any Utils native method can
        // be called.
        System.loadLibrary("cocos2dcpp");
    }

    //Handler callback(接受js传入的数据传到c++层)
    static Handler mainHandler = new Handler() {
        // Messages carry "key;value" strings. screen_height and pay_to_diamond require a second,
        // integer field, while show_arrow, hide_arrow and key_guide_showed use only the key.
        // Unknown keys are ignored. Every branch goes through the static activity, so messages
        // must not arrive before onCreate.
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            String vals[] = message.split(";");
            if (vals[0].compareTo("screen_height") == 0) {
                int heightValue = Integer.parseInt(vals[1]);
                // Stores the height plus one, while the cursor sensitivity below uses the raw
                // value with integer division: 720 gives 720*8/360 = 16, and any height below 45
                // gives 0.
                lightOfGloryBrisato.screenHeight = heightValue + 1;
                //根据屏幕高度修改鼠标指针的转速
                lightOfGloryBrisato.mCursorService.setSensitivity(heightValue * 8 / 360, 10);
                //判断是否已经连接手柄，要做出相应显示
                if (lightOfGloryBrisato.isHasDevice) {
                    // isHasDevice is set only by onControllerServiceReady, so the guide is
                    // prepared only after that callback reported a device.
                    Utils.readyToShowKeyGuide();
                }
                Log.e("screen_height", "screen_height");
            } else if (vals[0].compareTo("pay_to_diamond") == 0) {
                //支付
                int rmb = Integer.parseInt(vals[1]);
                // For example "pay_to_diamond;6" calls payForDiamond(6), which builds product id
                // "1006".
                lightOfGloryBrisato.payForDiamond(rmb);
            } else if (vals[0].compareTo("show_arrow") == 0) {//显示指针
                // The cursor is created and arrow mode switched on only when no cursor is showing
                // and a device is connected; otherwise isShowArrowMode is left as it was.
                if (!lightOfGloryBrisato.mCursorService.isCursorShow()) {
                    if (lightOfGloryBrisato.mControllerService.hasDeviceConnected()) {
                        lightOfGloryBrisato.mCursorService.createCursor(R.drawable.arrow);
                        lightOfGloryBrisato.isShowArrowMode = true;
                    }
                }
            } else if (vals[0].compareTo("hide_arrow") == 0) {//隐藏指针
                // Mirror of show_arrow: it hides only a visible cursor while a device is
                // connected, and leaves arrow mode unchanged when either check fails.
                if (lightOfGloryBrisato.mCursorService.isCursorShow()) {
                    if (lightOfGloryBrisato.mControllerService.hasDeviceConnected()) {
                        lightOfGloryBrisato.mCursorService.hideCursor();
                        lightOfGloryBrisato.isShowArrowMode = false;
                    }
                }
            } else if (vals[0].compareTo("key_guide_showed") == 0) {
                // Both flags are set before the cursor check, so the next key press dismisses the
                // guide and onResume will not show it again, even with no device connected.
                lightOfGloryBrisato.isShowingGuide = true;
                lightOfGloryBrisato.hadShowGuide = true;
                //将光标显示出来
                if (!lightOfGloryBrisato.mCursorService.isCursorShow()) {
                    if (lightOfGloryBrisato.mControllerService.hasDeviceConnected()) {
                        lightOfGloryBrisato.mCursorService.createCursor(R.drawable.arrow);
                        lightOfGloryBrisato.isShowArrowMode = true;
                    }
                }
            }
        }
    };
    /**
     * Stays 0 until a screen_height message arrives, then holds that height plus one.
     */
    private int screenHeight = 0;

    // 尼比鲁手柄控制服务类CombKeyService的实例
    private CombKeyService mCombKeyService;
    // 尼比鲁手柄控制服务类ControllerService的实例
    private ControllerService mControllerService;
    // 尼比鲁手柄控制服务类StickSimService的实例
    private StickSimService mStickSimService;
    // 尼比鲁手柄控制服务类ContinuesKeyService的实例
    private ContinuesKeyService mContinuesKeyService;
    // Cursor
    private CursorService mCursorService;

    /**
     * Stick模拟配置
     */
    private StickSimService.StickSimConfig config;

    /**
     * Set to false only after a payment process starts successfully, and back to true on every
     * payment state update.
     */
    private boolean isClose = true;


    private BrisatoPaymentService mPaymentService;
    /**
     * The order last sent for payment; results are accepted when it is null or consistent with the
     * returned order.
     */
    private PaymentOrder originOrder;
    private String orderId;

    //是否正在显示引导层
    private boolean isShowingGuide = false;
    //是否有手柄连接
    private boolean isHasDevice = false;
    //是否已经显示过引导层了
    private boolean hadShowGuide = false;
    //是否处于指针显示模式
    private boolean isShowArrowMode = true;

    /**
     * Order matters. The static instance must exist before the Handler can run. initBrisatoService
     * needs mControllerService, which is fetched just before it. Listeners are attached before
     * register so the ready callback reaches this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightOfGloryBrisato = this;
        try{
            Utils.initialize(this, mainHandler);
        }catch (Exception e){
            e.printStackTrace();
        }
        mControllerService = Controller.getControllerService();
        initBrisatoService();
        // 获取尼比鲁支付服务实例并注册到系统
        mPaymentService = BrisatoPayment.getPaymentService();
        mPaymentService.registerService(this);
        //判断是否安装了灵玩助手
        if (mControllerService.checkBrisatoInstall(this, false)) {
            // Registration happens only when the helper app is installed; otherwise onResume
            // retries whenever the service is not enabled.
            mControllerService.setControllerServiceListener(this);
            try {
                mControllerService.register(this);
            } catch (ControllerServiceException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Screen stay-on and controller input are both switched off while paused and restored in
        // onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mControllerService != null) {
            // 关闭手柄控制器服务
            mControllerService.setEnable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //检查服务是否已经打开，没有打开尝试打开
        if (mControllerService != null && !mControllerService.isServiceEnable()) {
            //判断是否安装了灵玩助手
            if (mControllerService.checkBrisatoInstall(this, false)) {
                // Retried on each resume while the service is not enabled and the helper app is
                // installed.
                try {
                    // 注册开启手柄控制器服务
                    mControllerService.register(this);
                } catch (ControllerServiceException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mControllerService != null) {
            // 打开手柄控制器服务
            mControllerService.setEnable(true);
            // The key guide is shown at most once per activity instance: hadShowGuide is set here,
            // by key_guide_showed and by any dismissal, and is never cleared. The cursor is
            // created alongside it and arrow mode turned on.
            if (mControllerService != null && mControllerService.hasDeviceConnected()) {
                if (!hadShowGuide) {
                    //显示引导层
                    Utils.showKeyGuide();
                    hadShowGuide = true;
                    this.isShowingGuide = true;
                    if (!lightOfGloryBrisato.mCursorService.isCursorShow()) {
                        if (lightOfGloryBrisato.mControllerService.hasDeviceConnected()) {
                            lightOfGloryBrisato.mCursorService.createCursor(R.drawable.arrow);
                            lightOfGloryBrisato.isShowArrowMode = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when the controller service reports itself enabled; the payment service
        // is unregistered whenever present.
        if (mControllerService != null && mControllerService.isServiceEnable()) {
            mControllerService.unregister();
        }
        if (mPaymentService != null) {
            mPaymentService.unregisterService();
        }
    }

    /**
     * 获取尼比鲁PC服务及配置设置，以及尼比鲁服务监听器
     */
    private void initBrisatoService() {
        // Does nothing when no controller service is available, which leaves mCursorService and
        // the other services null; the Handler and key callbacks assume mCursorService is set.
        if (mControllerService != null) {
            // 设置尼比鲁手柄监听服务
            mControllerService.setKeyListener(this);
            mControllerService.setStickListener(this);
            mControllerService.setSimpleStickListener(this);
            mControllerService.setStateListener(this);

            // 获取尼比鲁手柄Stick模拟服务
            mStickSimService = mControllerService.getStickSimService();

            config = new StickSimService.StickSimConfig(0, 0, 1, 100);
            mStickSimService.startStickSim(config);

            // 获取尼比鲁手柄持续按键服务
            mContinuesKeyService = mControllerService.getContinusKeyService();
            // 注册方向键参数
            mContinuesKeyService.registerContinuesDirectionKey();
            // 设置持续按键间隔时间
            mContinuesKeyService.setIntervalTime(100);

            // 获取尼比鲁手柄组合键服务
            mCombKeyService = mControllerService.getCombKeyService();
            // 设置尼比鲁组合键监听
            mCombKeyService.setCombKeyListener(this);
            // 设置组合按键的间隔时间
            mCombKeyService.setIntervalTime(25);

            mControllerService.setHostController(true);

            //修改连点速度
            // 1.连点键功能开关;
            mControllerService.setAutoKeyUpMode(false);
            // 2.连点键下压时间间隔毫秒
            mControllerService.setAutoKeyUpParam(40, true);
            // 3.设置连点键 keyCode
            int[] autoKeys = {KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_BUTTON_X};
            // C and X are the same buttons whose releases onControllerKeyUp forwards; auto key-up
            // mode itself is turned off just above.
            mControllerService.setAutoKeyUpKeys(autoKeys);

            // Created on the thread running onCreate, so the controller service receives a Handler
            // bound to that thread's Looper.
            Handler handler = new Handler();
            mControllerService.setHandler(handler);

            //获取尼比鲁手柄的cursor服务
            mCursorService = mControllerService.getCursorService();
            //设置光标的操作机制
            mCursorService.setEventMode(2);
            //创建光标
            mCursorService.createCursor(R.drawable.arrow);
            //设置隐藏光标的按键
            mCursorService.setHideKey(KeyEvent.KEYCODE_BUTTON_START);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // setEGLConfigChooser takes red, green, blue, alpha, depth and stencil sizes: RGB565 with
        // no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // LightOfGlory should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Readiness of the payment service is not acted on.
     */
    @Override
    public void onPaymentServiceReady(boolean ready) {

    }

    /**
     * Only a pay result of 100 is processed, and the state argument is unused. The product id is
     * turned back into the amount payForDiamond was called with: "1006" gives paySuccess(6). Ids
     * other than 1002 to 1010 in steps of two send nothing, and a non-numeric id makes
     * Integer.parseInt throw.
     */
    @Override
    public void onPaymentStateUpdate(String orderId, int state, PaymentOrder paymentOrder) {
        // Any update, success or not, marks the payment as closed and records its order id.
        isClose = true;
        this.orderId = orderId;
        if (paymentOrder.getPayRes() == 100) {
            if (originOrder == null || originOrder.isConsistant(paymentOrder)) {
                String productId = paymentOrder.getProductId();
                if (Integer.parseInt(productId) == 1002) {
                    Utils.paySuccess(2);
                } else if (Integer.parseInt(productId) == 1004) {
                    Utils.paySuccess(4);
                } else if (Integer.parseInt(productId) == 1006) {
                    Utils.paySuccess(6);
                } else if (Integer.parseInt(productId) == 1008) {
                    Utils.paySuccess(8);
                } else if (Integer.parseInt(productId) == 1010) {
                    Utils.paySuccess(10);
                }
            }

        }
    }

    /**
     * Maps the amounts 2, 4, 6, 8 and 10 to display names; any other amount returns null.
     */
    public String getProductNameByRmb(int rmb) {
        String productName = null;
        switch (rmb) {
            case 2:
                productName = "购买20钻石";
                break;
            case 4:
                productName = "购买42钻石";
                break;
            case 6:
                productName = "购买66钻石";
                break;
            case 8:
                productName = "购买92钻石";
                break;
            case 10:
                productName = "购买120钻石";
                break;
        }
        return productName;
    }

    /*
     * 发起支付
     */
    public void payForDiamond(int rmb) {
        // For rmb = 6 the order gets price 60, the name for 6 and product id "1006";
        // onPaymentStateUpdate relies on this 1000 + rmb id to recover the amount.
        PaymentOrder paymentOrder = new PaymentOrder();
        paymentOrder.setPaymentPrice(rmb * 10);
        paymentOrder.setProductName(this.getProductNameByRmb(rmb));
        int diamondCount = 1000 + rmb;
        paymentOrder.setProductId(diamondCount + "");
        paymentOrder.setPayMethod(1024);
        // Stored before starting so the result callback can compare against it.
        originOrder = paymentOrder;
        int result = mPaymentService.startPaymentProcess(paymentOrder, this);
        // On a non-zero result the failure is only logged; orderId and isClose keep their earlier
        // values.
        if (result != 0) {
            Log.e("", "Start payment failed, error code: " + result
                    + " error desc: " + PaymentOrder.descriptionRes(result));
        } else {
            // A successful start marks the payment open until the next state update.
            orderId = paymentOrder.getOrderId();
            isClose = false;
        }
    }

    /**
     * 【单摇杆监听器】左摇杆移动回调，坐标值发生变化时触发
     * <p/>
     * <p/>
     * 【摇杆监听器】左摇杆移动回调，坐标值发生变化时触发
     *
     * @param px 左摇杆x坐标, -1.0~0.0~1.0
     * @param py 左摇杆y坐标, -1.0~0.0~1.0
     */
    @Override
    public void onLeftStickChanged(int playOrder, float px, float py) {
    }

    /**
     * 【单摇杆监听器】右摇杆移动回调，坐标值发生变化时触发
     * <p/>
     * <p/>
     * 【摇杆监听器】右摇杆移动回调，坐标值发生变化时触发
     *
     * @param px 右摇杆x坐标, -1.0~0.0~1.0
     * @param py 右摇杆y坐标, -1.0~0.0~1.0
     */
    @Override
    public void onRightStickChanged(int playOrder, float px, float py) {
        // Colour selection runs only outside arrow mode, and a value is sent on every change, 0
        // unless the stick sits at an extreme on an exact axis. For example px = 0, py = -0.95
        // gives 1; px = 0, py = 0.9 gives 0 because the positive bound is exclusive; px = 0.1, py
        // = -1 gives 0; both axes 0 gives 0.
        int colorIndex = 0;
        if(!isShowArrowMode){
            if (px == 0) {
                if (py >= -1 && py <= -0.9F) {
                    colorIndex = 1;
                }
                if (py > 0.9F && py <= 1) {
                    colorIndex = 2;
                }
            }
            if (py == 0) {
                if (px >= -1 && px <= -0.9F) {
                    colorIndex = 3;
                }
                if (px > 0.9F && px <= 1) {
                    colorIndex = 4;
                }
            }
            Utils.selectLearningColor(colorIndex);
        }
    }

    /**
     * 【组合键监听器】组合键事件开始时回调，抬起组合键会触发
     * <p/>
     * <p/>
     * 尼比鲁手柄组合键 {@link CombKeyService}<br>
     * 组合键监听 {@link CombKeyService.OnCombKeyListener}
     *
     * @param combName 组合键名称
     * @param playOrder   组合键针对设备
     * @param combKey  当前组合键
     */
    @Override
    public void onCombKeyEventStart(String combName, int playOrder, CombKeyService.CombKey combKey) {

    }

    /**
     * 【组合键监听器】组合键事件结束回调，停止所有组合键后触发<br>
     * <p/>
     * <p/>
     * 尼比鲁手柄组合键 {@link CombKeyService}<br>
     * 组合键监听 {@link CombKeyService.OnCombKeyListener}
     *
     * @param combName 组合键名称
     * @param playOrder   组合键针对设备
     * @param combKey  组合键
     */
    @Override
    public void onCombKeyEventOver(String combName, int playOrder, CombKeyService.CombKey combKey) {

    }

    /**
     * Click, checked-change, stick-event and comb-key callbacks are not used.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

    }

    /**
     * 尼比鲁摇杆监听器
     *
     * @param playOrder 摇杆针对设备 ,0为一代玩家 <br>
     * @param stick     {@link StickEvent}
     */
    @Override
    public void onControllerStickEvent(int playOrder, StickEvent stick) {

    }


    /**
     * 【手柄监听器】手柄服务初始化完成后触发
     * <p/>
     *
     * @param register 初始化是否成功
     */
    @Override
    public void onControllerServiceReady(boolean register) {
        // isHasDevice is only ever set to true, so a later disconnect does not clear it in this
        // class.
        if (register) {
            if (mControllerService.hasDeviceConnected()) {
                this.isHasDevice = true;
            }
        }
    }

    /**
     * 手柄蓝牙状态监听器,不是手柄链接状态
     *
     * @param state 蓝牙状态
     */
    @Override
    public void onBluetoothStateChanged(int state) {

    }

    /**
     * 【状态监听器】手柄连接状态发生变化时触发
     *
     * @param playOrder 来自几号位手柄，从1开始
     * @param state     当前手柄连接状态，分别为{@link Controller#STATE_CONNECTING} {@link
     *                  Controller#STATE_CONNECTED} {@link Controller#STATE_DISCONNECTING} {@link
     *                  Controller#STATE_DISCONNECTED} {@link Controller#STATE_UNPAIRED}
     * @param shell     手柄壳信息，当有手柄连接时(仅state==STATE_CONNECTED时有效)，通过本参数可得知手柄当前情况
     */
    @Override
    public void onControllerStateChanged(int playOrder, int state, ControllerDevice shell) {

    }

    /**
     * 【按键监听器】手柄按键被按下后触发（按下触发连击效果）
     *
     * @param playOrder 来自几号位 手柄(相对第0个手柄)，从1开始
     * @param keyCode 按下的键值,例如KEYCODE_BUTTON_A /
     *                KEYCODE_DPAD_LEFT等,参考标准Android.view.KeyEvent
     * @param event   同系统KeyEvent回调
     */
    @Override
    public void onControllerKeyDown(int playOrder, int keyCode, ControllerKeyEvent event) {
        //检测当前是否有引导蒙蔽层，如果有，简单粗暴的隐藏一切，全部交给js端处理
        if (this.isShowingGuide) {
            // While the guide is shown, the first key press only removes it and is not passed on
            // as game input.
            Utils.removeKeyGuide();
            this.isShowingGuide = false;
            this.hadShowGuide = true;
            return;
        }

        // START is also the cursor hide key set in initBrisatoService; here it recreates the
        // cursor only in arrow mode when none is showing and a device is connected, without
        // changing the flag.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            if (this.isShowArrowMode) {
                if (!mCursorService.isCursorShow()) {
                    if (mControllerService.hasDeviceConnected()) {
                        mCursorService.createCursor(R.drawable.arrow);
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_BUTTON_B
                || keyCode == KeyEvent.KEYCODE_BUTTON_C
                || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
            // Up, down, right, B, C and X go to the game as raw key codes; left is handled
            // separately below as touchPlane.
            Utils.touchKeyCode(keyCode);
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {//切换主角武器
            Utils.selectProp();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {//使用道具
            Utils.useProp();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//使用主角技能
            Utils.touchPlane();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {//重置颜色
            Utils.resetColor();
        }else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {//返回
            Utils.clickBack();
        }
    }

    /**
     * 尼比鲁按键监听器
     *
     * @param playOrder 按键针对设备
     * @param keyCode   键值
     * @param event     {@link ControllerKeyEvent}
     */
    @Override
    public void onControllerKeyUp(int playOrder, int keyCode, ControllerKeyEvent event) {
        // Only B, C and X releases are forwarded, so the D-pad codes sent by touchKeyCode get no
        // matching key-up.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B
                || keyCode == KeyEvent.KEYCODE_BUTTON_C
                || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
            Utils.touchKeyUp(keyCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Raw key events go to the controller service first; if it handles them the activity's
        // default handling is skipped.
        if (mControllerService != null) {
            // 将事件传递给能够处理多设备的尼比鲁服务，当它可以处理时
            if (mControllerService.handleExternalInput(event))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mControllerService != null) {
            // 将事件传递给能够处理多设备的尼比鲁服务，当它可以处理时
            if (mControllerService.handleExternalInput(event))
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Motion events such as stick movement take the same path, letting the controller service
        // consume them before the default handler.
        if (mControllerService != null) {
            // 将事件传递给能够处理多设备的尼比鲁服务，当它可以处理时
            if (mControllerService.handleExternalInput(event))
                return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Returns the stored height, which is the reported height plus one once the Handler has set
     * it.
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
