package com.brisato.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * <br/>
 * <p>
 * 类说明：
 * 
 *         <p>
 *         User account data structure, include userId/name/coins/login state
 * 
 */

public class BrisatoAccount implements Parcelable {

    /** Nibiru提供的 返回验证状态码
     * -2 网络连接错误 
     * -1 输入参数不正确 
     *  0 登陆成功 
     *  1 密码错误 
     *  2 用户不存在 
     *  3 登陆失败 
     * 10 注册成功 
     * 11 注册失败 已有同名用户 
     * 12 注册失败
     * 20，EMAIL验证成功
     * 21，验证码输入错误
     * 22，验证失败
     * 23，无效帐户
     * 
     * */

    /** 登录成功*/
	public static final int STATE_LOGIN_SUCC = 0;
	/** 登录失败， 密码错误*/
	public static final int STATE_LOGIN_WRONG_PASS = 1;
	/** 登录失败， 帐户不存在*/
	public static final int STATE_LOGIN_NO_USER = 2;
	/** 登陆失败*/
	public static final int STATE_LOGIN_FAILED = 3;

	/** 用户取消*/
	public static final int STATE_USER_CANCEL = 1024;
	/** 网络连接错误*/
	public static final int STATE_NETWORK_ERROR = -2;
	/** 输入参数不正确*/
	public static final int STATE_INVALID_PARA = -1;

	/** 注册成功*/
	public static final int STATE_REG_SUCC = 10;
	/** 注册失败, 帐号已存在*/
	public static final int STATE_REG_ALREADY_USER = 11;
	/** 注册失败*/
	public static final int STATE_REG_FAILED = 12;

	/** Email验证成功*/
	public static final int STATE_EMAIL_VALIDATE_SUCC = 20;
	/** Email验证码输入错误*/
	public static final int STATE_EMAIL_VALIDATE_WRONG_CODE = 21;
	/** Email验证失败*/
	public static final int STATE_EMAIL_VALIDATE_FAILED = 22;
	/** Email验证失败， 帐户无效*/
	public static final int STATE_EMAIL_VALIDATE_INVALID_ACCOUNT = 23;

    /**
     * Required by Parcelable. The Stub uses it to rebuild accounts from incoming parcels.
     */
    public static final Parcelable.Creator<BrisatoAccount> CREATOR = new Parcelable.Creator<BrisatoAccount>() {
        @Override
        public final BrisatoAccount createFromParcel(Parcel p) {
            return new BrisatoAccount(p);
        }

        @Override
        public final BrisatoAccount[] newArray(int s) {
            return new BrisatoAccount[s];
        }
    };
    /** 用来标注是否是EMAIL验证过的么 */
    private boolean emailVerified;
    /** brisato money */
    private double coins;
    /** 用户登录时间点 */
    private long loginTime;
    /** 是否登陆过的么 */
    private boolean loggedIn;
    /** userId 唯一标注该用户的id */
    private int userId;
    /** userName 用户的名字 */
    private String username;

    public BrisatoAccount() {
        super();
    }

    /**
     * 初始化用户账户信息，用于传递过来参数
     * 
     * @param info
     */
    public BrisatoAccount(Parcel info) {
        // Fields are read in the order writeToParcel writes them: name, id, coins, login flag,
        // email flag, login time. Any change must be made on both sides.
        super();
        this.username = info.readString();
        this.userId = info.readInt();
        this.coins = info.readDouble();
        // login state is written inverted: 0 means logged in
        this.loggedIn = 0 == info.readInt();
        // Only exactly 1 counts as verified; any other value reads as unverified.
        this.emailVerified = 1 == info.readInt();
        this.loginTime = info.readLong();
    }

    /**
     * Descrip.
     * 
     * @return 0;
     */
    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    /**
     * 获取当前用户用于nibiru支付的货币
     * 
     * @return 返回当前用户的货币
     */
    public double getCoins() {
        return this.coins;
    }

    /**
     * 获取用户登陆的时间点
     * 
     * @return 返回登陆时间
     */
    public long getLoginTime() {
        return this.loginTime;
    }

    /**
     * 获取用户登陆的id
     * 
     * @return 返回用户id
     */
    public int getUserId() {
        return this.userId;
    }

    /** 获得用户名*/
    public String getUsername() {
        return this.username;
    }

    /** 用户的email是否已经被验证*/
    public boolean isEmailVerified() {
        return this.emailVerified;
    }

    /** 用户是否登陆过*/
    public boolean isLogin() {
        return this.loggedIn;
    }

    /** 更改当前用户的货币*/
    public void setCoins(double coins) {
        this.coins = coins;
    }

    public void setEmailState(boolean state) {
        this.emailVerified = state;
    }

    /** 设置登陆状态*/
    public void setLogin(boolean login) {
        this.loggedIn = login;
    }

    /** 更改登陆时间*/
    public void setLoginTime(long time) {
        this.loginTime = time;
    }

    public void setUserId(final int userId) {
        this.userId = userId;
    }

    /** 更改用户名*/
    public void setUsername(final String username) {
        this.username = username;
    }

    /**
     * 将字符串返回
     * 
     * @return
     */
    @Override
    public String toString() {
        return "BrisatoAccount [username=" + this.username + ", userId=" + this.userId + ", coins=" + this.coins + ", isLogin="
                + this.loggedIn + ", emailState=" + this.emailVerified + ", loginTime=" + this.loginTime + "]";
    }

    /**
     * 将其他信息写入，方便进程直接的传递
     * 
     * @param out
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keep this order in step with the Parcel constructor.
        out.writeString(this.username);
        out.writeInt(this.userId);
        out.writeDouble(this.coins);
        // Writes 0 when logged in. The constructor treats only 0 as logged in, so any other value
        // reads as logged out.
        out.writeInt((this.loggedIn) ? 0 : 1);
        out.writeInt((this.emailVerified) ? 1 : 0);
        out.writeLong(this.loginTime);
    }
}
