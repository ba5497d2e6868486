/*
 * Loads and shows ads for a host app: BrivoraBannerLib gathers device and locale data in the
 * background, asks a remote ad server for one ad, and builds the matching view for the format
 * named in the reply. Control runs start() → BackProcess.doInBackground/getAd (network and
 * parsing) → onPostExecute → showAd() → BackProcess.ejecuto(), which clears any earlier views and
 * calls one of the crear* builders. Each view reports back through the BannerNotification
 * callbacks implemented here. Those callbacks route to BackProcess's recarga, fallo and ping to
 * refresh, retry or give up. Shared mutable state (formatoBanner, auxAd/ad, lockAnuncio,
 * isAdLoaded, currentError, tipoAnuncios) ties the outer class and the task together. Most of this
 * state is touched from the main thread, but auxAd and formatoBanner are written by the background
 * task.
 */
package com.brivora.banner;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Public entry point for the host app. It is built directly with a caller's Context rather than
 * launched as an Activity, and it passes itself (MBL) as the BannerNotification listener to every
 * ad view it creates.
 */
public class BrivoraBannerLib extends Activity implements BannerNotification {

	/**
	 * One field per view kind. Only the one matching formatoBanner is current; the others may be
	 * null or hold older views, and limpio() calls limpio() on all of them.
	 */
	private Banner banner;
	private MBanner mbanner;
	private EBanner ebanner;
	private VEBanner vebanner;
	private E5Banner e5banner;
	private IntersticialBanner intersticialbanner;
	private CurlBanner curlbanner;
	private OverlayBanner overlaybanner;
	private CeltraBanner celtrabanner;
	private String publisherIDBanner;
	private String publisherIDIntersticial;
	/**
	 * Format string from the last parsed response, renamed in ejecuto (for example "Curl" becomes
	 * "curlbanner"). onBackPress, recarga and isBanner dispatch on it. getAd sets it to "" when
	 * parsing fails, and onPostExecute treats the value "error" as a failed load.
	 */
	private String formatoBanner = "";
	
	private Handler mHandler;
	private AdNotification adNotification;
	
	
	/**
	 * Set in onPostExecute once an ad has parsed. showAd consumes it, so each loaded ad is shown
	 * at most once; limpio(true) clears it.
	 */
	private boolean isAdLoaded = false; 
	/**
	 * The current request task. It is replaced on every ejecutoHilo, and several callbacks call
	 * into whichever instance is stored here.
	 */
	private BackProcess hilo;
	
	/**
	 * Position values passed straight to the views' setPosicion. crearMBanner always uses CENTER
	 * for the horizontal axis.
	 */
	public static final int BOTTOM = -1;
	public static final int TOP = -2;
	public static final int CENTER = -3;
	
	/**
	 * Request modes held in tipoAnuncios. INTERSTITIALBANNER uses the interstitial publisher id
	 * and endpoint, then falls back to BANNER mode once the interstitial ends or fails.
	 */
	public static final int BANNER = 0;
	public static final int INTERSTITIAL = 1;
	public static final int INTERSTITIALBANNER = 2;
	private int posVertical;
	private int posHorizontal;
	
	private double longitud = 0.0;
	private double lat = 0.0;
	
	/**
	 * auxAd receives the parsed response on the background thread. ad is the copy the crear*
	 * builders read, set from auxAd in ejecuto, or replaced by VAST data in crearVastVideo.
	 */
	private AdInfo ad;
	private AdInfo auxAd = new AdInfo(); 
	/**
	 * Refresh interval in milliseconds (20 000). It is copied into tiempoRefresh and handed to
	 * each view's setTiempoRefresco.
	 */
	private static final int TIEMPO_RECARGA=20*1000;
	
	/**
	 * Guard for start(): while true, further start() calls do nothing. Only limpio(true) sets it
	 * back to false, so every retry or reload path goes through that method first.
	 */
	private boolean lockAnuncio = false;
	/**
	 * These flags are true until the matching view has once been built expanded. After that the
	 * view always starts collapsed for the lifetime of this object.
	 */
	private boolean expandEBanner = true;
	private boolean expandVEBanner= true;
	private boolean expandE5Banner= true;
	/**
	 * Set per ad in ejecuto: false when the ad's "out" value is "1". recarga then asks the current
	 * view to run out() instead of fetching a new ad.
	 */
	private boolean flagRefresh;
	private boolean canShowBanner= true;
	private boolean canShowIntersticial= true;
	/**
	 * Passed only to VEBanner through setpermisoVideo.
	 */
	private boolean permisoVideo= true;
	/**
	 * When true, a loaded ad is shown at once, and user close or refresh timeout triggers a new
	 * request in BANNER mode. When false, the caller must call showAd() after didReceiveAd.
	 */
	private boolean AdAuto=true;
	
	/**
	 * Targeting values, empty by default. Each one is URL-encoded and appended to the ad request
	 * in getAd.
	 */
	private String age="";
	private String sex="";
	private String nationality="";
	private String education="";
	private String languagelevel="";
	private String hobby="";
	private String usage="";
	/**
	 * Current request mode. BackProcess reads it at construction to pick the publisher id, and
	 * getAd reads it to pick the endpoint.
	 */
	private int tipoAnuncios = BANNER;
	private Context ctxpadre;
	private final boolean isOAST = false;
	private final boolean isFantasyManager = false;
	private final boolean isParametersNew = true;
	/**
	 * Self reference used as the listener inside BackProcess, where this would mean the task.
	 */
	private BrivoraBannerLib MBL;
	/**
	 * Device fields filled by PhoneDataTask off the main thread. Until that task finishes they are
	 * null, and string concatenation in getAd writes them into the query as the text null.
	 */
	private String mac;
	private String androidid;
	private String imei;
	private String pais;
	private String version;
	private int layID;
	private RelativeLayout rl;
	/**
	 * Per-app preferences holding the daily counter read by aceptoSesiones. They are assigned in
	 * PhoneDataTask, so they are null until that task has run.
	 */
	private SharedPreferences settings;
	private String ip;
	/**
	 * Base64 image strings handed unchanged to every view through setStringRecursos.
	 */
	private String cerrarImg = "iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAYAAACOEfKtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAB+FJREFUeNrsXT8sbFkYvzMonoaE4il4kyiUOxrZUDwFjQKbSGhkh0jshmQ16qXW2IRiE8GLhsZaqg3FKGhRamQe1SYkKGgUe3+z504m437f+XPPGXeYL7mZeDNz55zf/c73+53vO+e8hBcDW1tba/Bf0v6VEhdnOXGdT01NPbx12xNvBNhX/6VXXACu0fBW9wDSv7K4fECP3y2APmhD/suwuBod/QwA3cPlg/l3xQPog/bFf5nzr4xD0DgwN/1r2Qfze0UBKIBbEMDFwQDkggsgE5aBAxksxwi4MCDnbJJPwiJ4vwmvizRUr6+vvefn59D3Pn365LW1tdkY2vDGP2IBoBium4JRtezy8rJw3d7eend3d0rfa2pq8pqbm72Ojo7CZWBg7kzUYZ2ICN6QAE/Z687OzgoX5Wm6Bs/s7OwsXJremInC2IkI4P0uhqzUnp6evKOjI+/k5ETZy0wN3tnT0+P19fV59fX1ql/DkF4sG4A+eBsqRBEAd3h4aM3bdLyyv79fB8hNH8QJpwAKls2K2QNrAG1/f7/swIUBOTg4mAdTwTCr6dVh6YRt8EAGGxsbeWKIk4FoJiYm8uRjE8SkpoZiwUOMW1xcjB14AeOjbWijxNKir/Y8UCXmbW9v5+NdJRji4tjYmJWYWKMA3s8c24Iotra2vOPjY69S7OrqKh9qMKzr6upIT/RjZ86P4xfGHuiD94OICSR4S0tL3s3NjVeJ1tra6s3Pz8tYOu174oV2DBSkscfdeXV1tWLBg6Ht6IPE9gQW2iSCYZui3lxfX48lWZiQC/rCWIoLYUnC+5AxnuM03unpqdbsAPEGmiyOhr6gT4zNCUxeWS3xhWXuie3s7Cg3DtoLU6sgZoKtdcDXNYjm4GGhrapiHn1CpodJTACTTikLC9b9hSKN5eVl5dlFd3e3NzQ0VPgbjIfJPhIJj4+P1sEbHR31BgYG8mK5oaHBa29vz7+en58rD2c8bIKZP4excpKIfaGGp6mTDKAyI2A+28MZDytsuhZ4v4qhb+ijhBfoGCi8L0U9HV2hDK0VZpANs7OzVuWIgjBWMvSRIceUwIj0QNb7TIIzNzdFvLKRLJiZmSG1nIlS0PHCZAnzkt5n0hDoLJAGF/DT6XQkAOHJVIIgIC0TaSPxwq9hHpix6X3FQ4KbwE9OTuZljomB4bl0fhShL+lzJgzA4bBPosgTVTDDC3AfKh5iCJqQBkcQ+M0o7cZ3qTYXY5UUwxdao5HyoKgG2YMcIYZUmEF/wZt0SAOey6XVbLSbuUejwKzggcPUJ6HZbM07uSkTvAlepUIakEGUwWtM4p5B34eLAeylbmAzJQ9By02ZIEXgXTLwKMaFhyPu2Woz7sOAmMcsKeq6KZfeVzpl4uIhhjIlsgEwV1hHas121Y/BAGz8BR6Y5gKpC0NHuXgYFt+QReZIA+HBRWpNgkGaBFBnpYDJ0ODycJgCArBi0c3NNEAarhIUwICaUbEAui6AB5kSLh4COGhETuYgHIDhXRqDRbqWki/lSJYCQJAGlXQAcHj6HGkgHLg2YEEI9sYkxcBUjLJtiF1c0oEijQC8chTuGSx6k5xuK4fJ4iE30yhXG7nfSXoxMJnILjXdkoJLiwWAQepLYdWAdknhwwComvXR8dQPByCXIAjMRhL2XQKIgpDKUl3VpMOHApAqCHGeyiUdYgFguRpoWhCCyC5XoZ7DAgBmKRHr2mQFIUzTKBGLOohKzLRhDBZZAHgf9o7h1gEtQ26PKwhBYMuSDuUgFQaLewAYWrY3LfSoGvJ+XG4PwGESD90nq+y5ftgMFuckgPAMVyDqFoRQm+CSuy7jYbCpRxtAV8PYtCAEAc1lsrk6iaPh+z+AYqtTjooxtp+maUFIpbIHLWnbGAxywC6QMVnqy7aGhoxxVdJTspUO0JJRVzqUtpkBMFusA/cMnoCWqRSEVHJ7sqSDTZEt6fteAUCx2S5UzhTXJkzNdkEIQ9m0sqfbbkq+BBsUk6WIhsWWKGTiqiAEmcPFw6jL3dBuZsTshU3lNm1nQDCUXBWEoBFlKx2ijB5JnzdfASiODMlRT8PEC+EFFGmgDhK1IISVDrLKnkk8lPQ3V3y8ivICSxMvpBphcwkGAOQqiCapL0lfF8hsjI/sN84LbRBKMNOwWRBaWVlhkw66xCHxvm+ydBbrhTrTuzC54aIgBE+mwoHO+h70Tcf7YDUhQ+LCvwmWbn0ufQ/L/8FMqgBgaOE72GqAmIcNibu7u06mXNg2UbqBEA/w4OBA+R5YLtzS0kKGXN/7fi39x9DNhmINcJa6E7woTpWx0tkDHrLu2h5MAyVZ8d6ws7lqiMD83fdCLPn4Mex9bGBBA+O40fDl5SUPnA5BgWhGRka4j+D4qD/D3pBtNsxxU6ZyJF1dG/ogyWznPN3NhoKRcWbAMHdniOS4FHdcCH1hw9z5CTUSjfUv9odRQCJYd3V1eQ8PDxW3bxjDdnp6Wlb7waE8/3AfkG75F6yc8oh1hMEGQugwbKWvBIPWGx8f57b756drKofx6Bx78pdsSEM2QCS/9VkxHENjeqewAREHOP6kcs9ajd/PeJJzY9AwBOV3cG5MRvW+1ZOLXoPn5uSiEiCrZ2dFAVCAWD29zaueH/h25wcWgVg9wdKGVc9QtQNi9RRfS0BWz5G2CGT1JHNLYFbP0rcI5rv53xz+E2AAzlOSXrgD2y8AAAAASUVORK5CYII=";
	private String flechaImg = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAPCAYAAADzun+cAAAC7mlDQ1BJQ0MgUHJvZmlsZQAAeAGFVM9rE0EU/jZuqdAiCFprDrJ4kCJJWatoRdQ2/RFiawzbH7ZFkGQzSdZuNuvuJrWliOTi0SreRe2hB/+AHnrwZC9KhVpFKN6rKGKhFy3xzW5MtqXqwM5+8943731vdt8ADXLSNPWABOQNx1KiEWlsfEJq/IgAjqIJQTQlVdvsTiQGQYNz+Xvn2HoPgVtWw3v7d7J3rZrStpoHhP1A4Eea2Sqw7xdxClkSAog836Epx3QI3+PY8uyPOU55eMG1Dys9xFkifEA1Lc5/TbhTzSXTQINIOJT1cVI+nNeLlNcdB2luZsbIEL1PkKa7zO6rYqGcTvYOkL2d9H5Os94+wiHCCxmtP0a4jZ71jNU/4mHhpObEhj0cGDX0+GAVtxqp+DXCFF8QTSeiVHHZLg3xmK79VvJKgnCQOMpkYYBzWkhP10xu+LqHBX0m1xOv4ndWUeF5jxNn3tTd70XaAq8wDh0MGgyaDUhQEEUEYZiwUECGPBoxNLJyPyOrBhuTezJ1JGq7dGJEsUF7Ntw9t1Gk3Tz+KCJxlEO1CJL8Qf4qr8lP5Xn5y1yw2Fb3lK2bmrry4DvF5Zm5Gh7X08jjc01efJXUdpNXR5aseXq8muwaP+xXlzHmgjWPxHOw+/EtX5XMlymMFMXjVfPqS4R1WjE3359sfzs94i7PLrXWc62JizdWm5dn/WpI++6qvJPmVflPXvXx/GfNxGPiKTEmdornIYmXxS7xkthLqwviYG3HCJ2VhinSbZH6JNVgYJq89S9dP1t4vUZ/DPVRlBnM0lSJ93/CKmQ0nbkOb/qP28f8F+T3iuefKAIvbODImbptU3HvEKFlpW5zrgIXv9F98LZua6N+OPwEWDyrFq1SNZ8gvAEcdod6HugpmNOWls05Uocsn5O66cpiUsxQ20NSUtcl12VLFrOZVWLpdtiZ0x1uHKE5QvfEp0plk/qv8RGw/bBS+fmsUtl+ThrWgZf6b8C8/UXAeIuJAAAA20lEQVQ4EcWTjQ6DIAyEx7L3f2XGMT9yq9ioMUqireV+WtRSa309sd5PmMrzkxmXUtqB1JJhfE94f/Y86mxOjAjRRa7IpxNjpvffcl27JxcnLmnEtZrYTQVGiHoUOPusUQYXca+xSddtb7QPHoxixnXcMEZkRoSQmWe8Gb8f9R5TkREHv9T6CdAUJjGy3zR+eOlFEAZeh+g1RFSjmYz7h49ACcTaIqyJx/v1Bshn5jQcuauvGpEzEXHMiNRdc+s/dsyhXCZt6dZ5M1NtXDoxHWJGpO5x/E5evCP/AvXEghWh5LN1AAAAAElFTkSuQmCC";
	/**
	 * Shares the same string as flechaImg.
	 */
	private String videoXImg = flechaImg;
	private String corporativeImg = "R0lGODlhQAHgAaIAAPClBgA0kvj59Q1SlWud0UlfYZqANkB5uyH5BAAAAAAALAAAAABAAeABAAP/GLrc/jDKSau9OOs8CBlb2ByHaJ5oqq5s617d9850bd94risDuP/AoHBILEZ6xqRyyWxaDh6fc0qtWmtQ2XXL7a560t2A5C2bzxUPAc1uu4Pqt3xO/yJv4bp+z4dAS32Bgnpxg4aHaGN5iIyNR4uOkZJDHoCTl5g5MZaZnZ4tYDZQkJ+lphiVp6qrTwScrLCxsrNld7S3pTGkuLyNujVjvcJUZDSbw8iOqcnMhqHN0NHS09TVZr/W2bVRNH/a3ynYL8vg5cQHu+bq6+zt7u/w8RO2Ls/y8eIthffw+Sz7/N7RA5UuoMGDCBMqXMgwUodXDbP5U5ElYrmJKbxZ/DYG/93GjyBDihxJZCDJiBhPIjMZjptKaMdcFHvZLCbNhixv6txJMidPfuR+GrQplJdGFvaK4gKo9N7RplCj9vMpVV2WglW/Xc06i2oIr1w7pQzL0SXZdR2xnlWYdG25oG7BwY2rrS1dsWrvNmOqtxpfqR3V2cUAFuHfhWMVVvyYeCqkvAZnItzaNxvldSQgM140uKyWnZflNRYZWrTmBjEQBgZtll1mwJLRtq48bTRtWadFx7Y4l2FpnL0X/q6wGrNHkIUfLLaW2w6/5dSg67B928xhG9Sre1EkJLn2Kd6RzmbGfeh4POeRSYfRHFb2L6+lra8wPNnuFvEvhqgfMbjq9v+dPKWDf9+hcR12BeoxChauJBjNgcwdZ5WEOgj4lgcavCdWekrNNwF/q2hIGIftNPeQMOFlSKKDtQAoQnEsugEiCi7GeIWHKhBoYxswgqKjQLmlWE5+kWE44me5CAkVjhCIaAiEJqS2WZA19gGlCDMa0+CO9VQpwYlCZMmlKk6OGQCRoFD4w31mvvijCG++IKYpKS74CVH6bAlEmZNkh6dYCOJBipeNzKlAnMMQqiKSyfQoC5pfrDgDn2068KcKlEapaKUBSPoVpPgxyikrlwok0aaoiPoOk32AmpGnL6L6qKp+wDpHqSgYugGiNSHq6CC40ihrA1dGkykiw4qh5Kj/QZQ3KZvM2pFssfvZGq0GvGLA6gnbDpWsE8Ge8G1P2fK47JoQ3dOZpeWKpaZ4tDabCbXrwkLtouNqa+Qk3TqjZ6hrALNEv4GcW8e9HFD0bhO/xmWhEwhrme61EixM0b9E6HqnwZFEzAaYvWh8BccReIwatHvm64jIVRz7QL0WuEyjtQ7BSjITMk9Ks87xehIusF7e3CTOKr/hqlH7xlo0fT1T3ErAJpjsI8YOHh2lxalCXcTOtDjrxs8lCU2YO1Lj3O6TVIND8MhVNgwD1y6UfSfKDCztBcsL5GyC1bfgvWHTFND9gtiq+L2F25cYjpvdQSgeDtY7rJ2glOJym/QQ/zBzBLkvZysgubAKyU0H2F8yTvo6otPBN7id96IW4Th4HWbaKWNG+xupR9n6BrCHfDkdcmdeMeAsfE4N4l/n+vuNyztdfPOWMn7E5qZJD97rcJ+Vu6DW1539rsQbBr3Zt+eweqTlI9b74LsL3oSdAQm/ncFgr6/T9qP/qPc81AM1/iWF2d/wwocP+8Wue3VjnPG8hcC3pc95//ifEU73MvcZcGhFwd8MzheBGQmwZA8cifyMtqIPQmB3EIwVcRTYv4MgL4Udk6ATOCgu0zVwGg+zAgWjVxATsouAMDwUEB0AIR+i5nsRWaAXoHTB6EVFiV0YIQRfCBP3BdFS6Bkilv+QeK0dYvFLXIyZDEkzxgm2LocLsCKLHGe+Fp6wjNGiYh1kN50QNuUhN4zcxOQURnJpMREoFOMeq2LEmLkxBH28YjfgaCnINVGRytMathiJKUrq5JHhyNsGFoNJzyWSMZ982WPeRTkGWGgif5BCJdikKJCFRUOjhMhE+DLL3/0GIGoYz1zkWBl6gIEltZRkAGopy+VB6ldP6Yguf4fKtHUyIfTIJTPH87CccEaNGJzHKDkzmxgEZT7PrItJxCFNYZ5pYUHLHho1pZxcSqE0l8pjiNopTJv8Mpx5UyeGeGk5TvxqLlCsxp/AKU8nvogMbEzTItZTSADu5k9SrENAf0D/x4nQ0T0LpSb1gsGIYfEzBcs05ypoackFaDASCe3nDwuKrkWctFN2DMc21QRMzkgvpTVcaSNZWo9dru8Z/iDFfU4Z0qTd8l/e7GbveDq9YsaUCqXkQShhEBqiioovR/1mN4OSVEbtcjz4BAJAn5qxqRKHlGqgEElFBT9TpuuXBj1ZHsaghjyM9ap6QkJEW/aAl7JvkDSC1FoXajGmUgCYVIuJLn5DwypY1bDwcWpGzRnWw91hsVtNbGWnBlkOpAue5+ls5drIA25SjaDbeahZo/RGiBgPmxs85Mkm+oVa1XO1dSSrKKbpzCDhljhn6yoXxklN3Q4BUusM7GRt2kpu/+wVpMYVIgkAu0nZfgUStNws+ESaI2bC9kVpLCmN2Mm+6F7Mtb99niy/207qVki8gkhvtdj6x8aF0bDa5YBoKYpdZ85wefl1hBcLRV/3UpSe+yXaQQOJGrRR1rA4LRjcsmDdCTAYqu+KMOiOWN9nGbin9RWgX5knqgDrdGDybZKLflrhW5mWqQ3V1xqSO0F1hdZe8M1igoHmUvMOgsZl7bAod3yFCycKQECWMZFbluEcdw1uGtSwJ2iLGyg7Oa4CTSx7SdXYBC6ZTgjeQ5Jn92GS/ObLb/yAaKmcxhYL9MVs+IORI1XmNPh4SCnW0p2Ngao5H+8+JqZqsj6azz03+P8kMT4c1wZ8xzyPTFJouihdWNJlOeQFf4T2Y50JvGkwChmUn1ZeZ1GVaHUZIa1ohqRMcjkpOIVa1XbuNAV0RFxDw/qw5QUsVv+Y6VsXb3P4G7Gv4bMpNg+7FsdO9ifamoTnKnvWc66XVTct6WefKcrj+0u5/BytMT9teG9tDretXTrpBZrc6E63UAjnbHWvWqTeZjSse+0Hi3noXvJWdUJL1RlXrjDVYdm3o939pS0fgeAIvwm9+/rqhLspXt7Jt8PFlZ7sMHviaUKnpwFuo4WHl9ccj5E3qyRljAP3vpMKeV/a/UZCSdzkvGPwy2E+yXTI79w0J9aVcy4u9gqb50z/AznQ91NpU+48vLImeBbuTNekE9HW1vam0z3ZcG9jHK4Un/rQb6T1re9p4F7P23ctqvIgiswkxg67AxL682ErYlkzH6abHS7N9lxc7eNwJ94tO3dDdn3vOk4g4PmMr0KXHYYjz1AYSs3zpQft8Ih3BeT17ZHJT3wTaR/8ClaJWwlVW/MV/PvLXNJ2r6cl5loY996XrkVb4Fzpegf9OWRPe0wUnei1P2wq7g46xqP7GNkFkC58D3uISO0Xr3d3HPy9wtwTRIjcdb59RS/9xlne5JkHuquClv2cK/Y4Vl+75K9vpmUUQm6qB7oqt+QsId2++oNKf/UdaGDyu70w8p+//wVKb3qDe1n/ZxUGouNxoAcQE1VyQ0cOqRNVAHhwJnU5p0cY9kcxstMY+Sd9iRF3DVgtE9hFR7eBGrBvIHhYlfd+DHCBORdh/Edzl+FKVBEbnzeCwxQGlJESGtiAIGODKGh6WBGBoiSD9AeEYrCDQjiDv9aBnAJ3pkV9gDdgc0GEMIcnxZATvYGESThXUYARMViEcrdHwwd2mncgl2WF7VAABnCGaJiGariGbNiGbviGcBiHBiB+TBgjBQAAeJiHeriHfNiHfviHgBiIgpiHL5NsdziIiJiIiriIfEhsLfcdh8iIkjiJlEiI2bR/AAaFG/GHAiAAgeiJiAiKlUiJtv8lY/VGhsIQiXvYiZ0IiKIoiK84ioxoWzZFU6hYDaqoh60Yi6uYiLwoi4kIU4u3G6xHMQbgh6D4iwDgibHYin3IjM0IjIEINrlUh2txjHzojM6Ih6zIinnYjb8IjqL4itqojLPoKW/nNNi4iuOoi+64jObIje+4jLqYjNIIAOm2jvX4jd9Ijv3oivsIj/x4j5aIeqXDIvrYj+DIjf7IkOZIjsnYjgSJhw+3C5oIEgkJj+LIkPPokM8YkPQokBOJj19RPhd5CGcYAGZYWl2QkdsojyIJk72YjSC5i/FIijrXdSwnYJoUAAZQAAwAlCqJhyAAAHN4hwpwh0I5BS5JkzL/GZIzGZVQKZA3iZMnyFvg8JNJCQBAeYYgoJQKcIxzeIwgkJIBgIdz6JNMlZAvyZEa6Y0O2ZZx2ZZw6ZaySIcnpg1G2ZVG6ZNGOQBi+ZVc6Zc9QJTYWJh/mZRFkItyCZULGZfI2I3Z+JJVGYxiBHWnkJLHyJf4eIgDcIhhyZWAKZpEeYcGMAB6GJZp2R0jOYmVOYkOdIs34JVJOYeoeZR96Zm6SZRn2Zd4WACeSZamCZZkqZg/kJGt+YmvKYmpYo2+4JdpGZhkiZoAUJZcuZvVSZ0FQJ2jeZp9eYx+yZfb2Zc7kIvJyYmNeY/NyT+yiQHAOZQ/2Z3w+Zl/KZbwGZwU/2maw0SRm0mcuDmW1Wmf5XmeBGqZhlQQ3VcGm6mSYgmcfamd2mma8qmUoEmcg6mUtzmUQOmbpImPCzqgBRqif/hu7TkBh/iTJ9qVKPqbEmqYF1qd+rmgxcmig5mfHEqfRXmUq4kDZiiHPvqjQBqkaOhWbVOiDuCVC2qGLNqg0rmXROmifFmYc0iU1OmX1Vma1UmYGXqjqLmUMAEX4QdAZCmWKIqNfAmg3nmaKcmfWYqlG/qfvemgAdqmAKqhW7qj0AAXdWWkIUCm8Umfe2mmnnmbozmacSqcHDqfNoqmMYqPqJmjvemXxmkNrNdwdICNP5mSSpqHQKmkK2qUh+mihP9KlmwKqJLaqN7JldNJp4S5mRm6kln2AQhoBmboA5kKqtsJnOtYppkqlk/KlU/6k046pakKnZF6omcprGOJmw6qrKeapT3Vd2eAfHz6JWfoqZ/5mcKKltGpqX+plJs5pvj4l6AKo+Q6pebqoC1aq5pUqhR5lvTppTnSjdWaHCZIq2m4qfGpq856huUqrIZKqlPqoAF7pddZo2kKnuB5pKTprziaocUjju5xkkHQo7jKoHsYndz6m9dKmkqarI9Kkedqn985rsSKmhBwowfLl/ogsaRCsfXQldoKmNp6rdoKqpnKr/aJqSvqr7oaqU6arEhJqnOqpPQpqSQZlMcKrP3/mrQqII4CUDDVShwsqZI9kK9rmIdeKZjbeZhmOqbKOrTqSq5KOp7K2qXgeqRampol2wJQ2wdEAbNCYIZdabZgWZs9mq89sKl7CZ3dSbJXKqw9epamSbRAa7BC27cNAKeYaqHyegJvayWS5xEreD0zuLBXu5d7y7eJuY5d66RMq53X6Z09eodou7KI2ptVeqRySp9oqqEsELl8gARx8BoMGAi6Gqg5C5zvqbMoCpi7up3dKaXUiZbgCqyFCqwf65thW7TvurjouqnUyaw++bQuKwjSMatGoJWwOkydyrP6iqLY+pl8u61qqqpaS7Sma7Lgib4ge67D6bQLsKYd6q+2/+mbXiK7gsBNzrkEgJmU7xmWnzlMZgoG9nurxoux6LuyoZmspNqlpFq6p/me7Wuyj3qkOmqdxZqsHMxh3dgz+nsyBPDBZUZXJLxfzHcG49muQJmt8JqbCWy1e0ubecO79pkHSomzt0qou8CmhOsA2xkBvCmudQO19AoBISxVRtyJ7jXCS2ypzwPFPyCzPtmp+3mmV9yf/rqHjxuUA3wE4Uq3qooVxUqeGKCVqXsoS/zBD5DEB7DGR9wkcMyKkHW721E3Dayw/2m6w8kDP4sC6xuyXSzE4zrIFXDDwzTH4OgAIezEiiwAkPDGjywA1ji1gne/duq8ZguyWzyYKuCdKP97mmccuCKAjSY1yazYAPoryag8V6jciX2mJ3IrBvI6pWWZprlblBy8k0AcoM3hrCHgmZ3yyp2oNbI7AMTciaqczJuyD5VbBP8LwTVaqEEMmt6ah7KivBDQvQ9wt9vcwi/zrskMywsgu+NMyaeczNE3SZYAPwTIBV45mJ/6laDpwHSLp6EJzpYCyg+guA0gpz/MsPjMAGs60ODpyOBoCcgMtVATuQstjgqN0N1YzgydT0aMFOmgvd3hpaIslGgcoPspygmJwe27CCW9CGYclGnok6L8z54MvRwsoEGJj0bsUubsshJNziMAtSDAynFsSlDbv+K3zm7QwtZpqIAps0n/TbgB3CQeasu9XMVBTND4rJ2aiaIO8NJ545ud+rw1/NATjcTi6AORy9MnJI5rkNMipdYH5j1CXZ5lqZJCKZRJzbtdjZZa283TzLBCK69IiRocu6wLywApHZppOpTymzdoXTIQrQBlfb1rt9hJzACTHTlg2ALgacNxTa5WG6e5qoaPO6harQD8eZpzVdXhuqx/TdCP258P6tVFnNBHsNgB8NhsHAFvW9mODdnN8oFBMMGm7cLyTJIYyq972ay9zMAz7aHC+8+hncPEutrzi88N+toDfSaNLcfgGDC2zYrRl9u8vcyLHA1T3bX7Cbzdybt/CQLki4YoXdoMO67k+8+o/13ItznYCzDa4bm0ic0DtN1X2d3dqazdbKzbtR3eWOJJb10FB6utcv257u2p+2qWW72tw0Tfwgqvi9vfSJmdOJvVj5uhCsubbYzguw2OZO2yZg3g2z3MLc7itw1S0CemahqW5m3DAdq1oI1Fv1nYVRzPeaCVDPuoaevSF764Ktqb133gL04sNz3eOR21kT3WLo7ilhLUKwAIp3SLK2m6aOzRaFmWumrXTT3dRkniC5DDH7u4/wvEFKrfLH2W3czBPq6SaozlSvzfDm3EnBDlUg7WMV7l4x07ly0Gcg2fM+gDm3qm7Y2no4rmNj6sQFycliK8pOCx33zkqLGU52wJOf9N0cns6eNM1OhDhmlZmJ1K1/MpzBB8rZuuiqENrHBO6RkQxn26lH6uyIBwzOMc28RsN8WRwnLQ0nnzuyxtrn2LqahRwBS+lcoKrWn+4aPsoX0K7UyezCce1nfeyjv9ygs+QFZ46rYpwFb7nX46EMN5iLUcvdZOmNeJAWFuyF9S2ICOyts+4On8yJGMyt8ORv1+nC1sm0sZxB17nRQs3ZcLqm0+v9BJ66QNsHUOxJ695BNQ57m+xveuzE6uyLvg02v875fQuy0smtcqvhuK1zKtr/zK2l0KwUu5meirn069rITJ5tt8v4Ps8Wjd5FZ+5WvcNB3w83pmycXOoKjO0gL/L6d2na1Jfa1le9zDuqWBW9BUz59WXLpkq+Rqar7cm6su+iESzX5OLEkgEvQkfCQfLMUcRvQETb5XO93xqcBnXpo2rIaj2axSH6/o+6hIWqt779qGmqzDGr/oitiHniiFrgTAKQVf/Kg167MifZsbu7tm2eMGK7jt6/TKu8OJmvlDebqY37BDOSTSugX6zAOnTrdSgKlJbbxb/Lm5q/ShuvkgvfU5rLyEyrzufvfqq5+wHasgTwTtrpaRLqclD6MpCqijebC+iq65T7Mdq+7larTimqMrWf1suqHy/qVqJnmDMNUsfbXNfu6I+adxWrxGm5rhmrQdO73TH6xAi5tV/xypzS/M228s7J34OlCcHI0AVrprBkoZD5gxQgE2QPd9G6BBQfRx22VtkjVEJxAHMQlxwWns/g8MCofEovGITCqXuwGBkGFKp9RjrGBT7CauAZaSU4RaJUpE1uGYWeyx2YOLbDCWh6YD0Uqq/L7/DxgoOAjkYEYjkWNB8/BC49UC4dVIEtMj6cIzo5nW06Kj5mKX57FHeIqaaqPK2rqlUXLB1Yjl8EnDEWFZqinJsClKMvcRYzaRhov14WHn6vyMRAA9DSgL5tNT/OCFkXgIKaYcRzfOiQUax3x3TIJHQg0f73MgX7+UMcFts9DUmEXxoseKGcZcDKyhbsO6gTq0qP8hJaOZvYn2olCUly2KFhtyZL1bJenKiGsM8Xx5Z0LHHIbnLunqAeuiTGoHCNCbWXHjhAsevCSMyCJiLUSh0Ig7h6UnxBc7OuB8Su2JTYtQoWEAkuEKx51D18G54wnonaY4YPrwuSpt1bXPBtS0yfZihmZ2FM6o4BJcU65b5iaNC3jik5uB4SVtUALOXIENs+n4sbGwZJlUJ8tLSqEpzA4knVr+DDr0qcoefCT1LDq16tWprrJ+DTu27Nm0a9u+LffAAdK4e/tm6wTK7+HEob7lXTy58mfHlzt/7sw19OnUq1u/jj279u3cu3v/Dv6z9PDkl7t9Uj59cqlPkKt/L1uoqm749G9jcF8/v/79/Pv7/w9ggAIOSGCBBqIShVv4HchgK4MFIFWDEkaFXoQTXuiKbgliyGGHHn4IYogijkhiiSae2NqCKJaooA8Prgiji+jtYGGMMNZEWIs2xqjijj7+CGSQQg5JZJFGHtnfeDbshmSHzckoTZMYPrkDjlJyqKRaV27JZZdefglmmGKOGWSWZO734g9vnQlgmvO0x6Z/GgbhFmFx7pcAADs=";

	/**
	 * Close delay in milliseconds (7 000) for Image and mpu interstitials.
	 */
	private int tiempoCierreIntersticial=7*1000;
	private final boolean refrescoUsuario = true;
	/**
	 * Retries allowed after the first failure before didFailToReceiveAd fires; see fallo.
	 */
	private final int numeroIntentos = 1;
			
	/**
	 * Banner-only setup: there is no interstitial publisher id, and the mode is forced to BANNER.
	 * It must run on the main thread, because getUA creates a WebView.
	 */
	public BrivoraBannerLib(Context contexto, String publisher,Handler mHandler) {
		
		this.mHandler = mHandler;
		this.ctxpadre = contexto;
		this.publisherIDBanner = publisher;
		this.publisherIDIntersticial = "";
		MBL = this;
		// The user agent is captured once and reused in every request.
		this.ua = this.getUA(this.ctxpadre);
		tiempoRefresh = TIEMPO_RECARGA;
		currentError=0;
		// Starts the asynchronous device-data lookup. A start() issued right after construction
		// may build its request before this finishes.
		obtenerDatosTelefono();
		tipoAnuncios=BANNER;
	}
	
	/**
	 * Setup with both publisher ids and an explicit mode (BANNER, INTERSTITIAL or
	 * INTERSTITIALBANNER). Like the other constructor, it must run on the main thread for getUA.
	 */
	public BrivoraBannerLib(Context contexto, String publisherb, String publisheri,Handler mHandler, int tipoAnuncios) {
		this.mHandler= mHandler;
		this.ctxpadre = contexto;
		this.publisherIDBanner = publisherb;
		this.publisherIDIntersticial = publisheri;
		this.tipoAnuncios = tipoAnuncios;
		MBL = this;
		this.ua = this.getUA(this.ctxpadre);
		tiempoRefresh = TIEMPO_RECARGA;
		currentError=0;
		obtenerDatosTelefono();
	}
	
	/**
	 * When false, ejecuto calls recarga instead of building any in-layout banner format.
	 */
	public void canShowBanner(boolean canShow){
		
		this.canShowBanner=canShow;
	}
	
	public void canShowIntersticial(boolean canShow){
		
		this.canShowIntersticial=canShow;
	}

	public void setRefreshTime(int time){}

	
	/**
	 * Disables or enables automatic display and automatic reload; see the AdAuto field.
	 */
	public void setAdAuto(boolean isAdAuto){
		AdAuto=isAdAuto;
	}
	
	
	/**
	 * Empty string means not provided; the value is URL-encoded into the request.
	 */
	public void setAge(String edad){
		
		this.age=edad;
		
	}
	
	public void setSex(String sexo){
		this.sex=sexo;
	}

	public void setEducation(String education){
		this.education=education;
	}
	
	public void setLanguagelevel(String languagelevel){
		this.languagelevel=languagelevel;
	}

	public void setHobby(String hobby){
		this.hobby = hobby;
	}
	
	public void setUsage(String usage){
		this.usage = usage;
	}

	public void setNationality(String nationality){
		this.nationality=nationality;
	}
	
	public void setStringResources(String string64cerrar,String string64flecha,String string64videox,String string64corporative){
		
	}
	
	public void setStringResources(int cerrarId, int flechaId, int videoXId, int corporativeId) {
	}
	
	public void setInterstitialCloseTime(int tiempo){
		
	}
	
	/**
	 * Only affects VEBanner, which receives permisoVideo when it is built.
	 */
	public void dontPlayVideo() {
		permisoVideo=false;
	}
	
	public void playVideo() {
		permisoVideo=true;
	}
	
	/**
	 * Read only when the next BackProcess is constructed, so a change applies from the next
	 * request on.
	 */
	public void setPublisherBanner(String publisher){
		this.publisherIDBanner= publisher;
	}
	
	public void setPubliserIntersticial(String publisher){
		this.publisherIDIntersticial= publisher;
	}
	
	/**
	 * Looks up the container that every ad view is attached to. ctxpadre must be an Activity whose
	 * layout holds a RelativeLayout with this id, and this must be called before an ad is built,
	 * since the crear* methods pass rl to each view.
	 */
	public void setIds(int lay){
		this.layID = lay;
		this.rl = (RelativeLayout) ((Activity)ctxpadre).findViewById(layID);
	}
	
	/**
	 * Sets only the vertical position; the horizontal one becomes 0.
	 */
	public void setPosicion(int vertical){
		setPosition(vertical,0);
	}
	
	public void setPosition(int vertical,int horizontal){
		this.posVertical = vertical;
		this.posHorizontal = horizontal;
	}
	
	/**
	 * Copied into each new BackProcess at construction. A change takes effect on the next request,
	 * not the one in flight.
	 */
	public void setLocation(double longitud,double lat){
		this.longitud = longitud;
		this.lat = lat;
	}

	/**
	 * Must be set before start(): onPostExecute calls didReceiveAd on it, and fallo calls
	 * didFailToReceiveAd once retries run out.
	 */
	public void setAdNotificationListener(AdNotification adNotification){
		this.adNotification = adNotification;
	}
	
	/**
	 * WebView user agent with spaces replaced by %20, because it is concatenated raw into the
	 * request URL.
	 */
	private String ua;
	/**
	 * Copy of TIEMPO_RECARGA passed to the views.
	 */
	private int tiempoRefresh;
	/**
	 * Failed attempts since the last reset; fallo compares it against numeroIntentos.
	 */
	private int currentError;
	
	
	
	/**
	 * Builds a throwaway WebView only to read its default user agent string.
	 */
	private String getUA(Context ct){
		return new WebView(ct).getSettings().getUserAgentString().replaceAll(" ", "%20"); 
	}
	
	/**
	 * Starts one request unless one is already locked in. Repeated calls are ignored until
	 * limpio(true) releases the lock.
	 */
	public void start(){
		if(!lockAnuncio){
			lockAnuncio=true;
			ejecutoHilo();
		}
	}
	
	/**
	 * Cancels the previous task (the exception is ignored when there is none yet) and launches a
	 * fresh one. The new task captures the current publisher ids, context and location.
	 */
	private void ejecutoHilo(){
		try{
			hilo.cancel(true);
		}catch(Exception e){}
		hilo = new BackProcess(publisherIDBanner,publisherIDIntersticial,ctxpadre,longitud,lat);
		hilo.execute();
	}
	
	/**
	 * Resets the retry count and releases the lock through limpio(true), so the following start()
	 * always issues a new request.
	 */
	public void reload(){
		currentError=0;
		if(hilo!=null)hilo.limpio(true);
		start();
	}
	
	/**
	 * Shows a loaded ad once. The flag is cleared before ejecuto, so a second call without a new
	 * load does nothing.
	 */
	public void showAd(){
		if(isAdLoaded){
			isAdLoaded = false;
			hilo.ejecuto();
		}
	}
	
	/**
	 * Releases the lock, cancels the task and removes every view. The try block covers hilo being
	 * null before any start().
	 */
	public void stopAll(){
		try{
			hilo.limpio(true);
		}catch(Exception e){}
	}
	
	/**
	 * Forwards the back key to the view for the current format and returns true only if that view
	 * consumed it. Unknown formats, and a view that was never built (NullPointerException), both
	 * return false so the host can handle the key.
	 */
	public boolean onBackPress(){
		boolean tecla = false;
		try{
			BannerClass bannerAux;
			if(formatoBanner.equals("banner")){
				bannerAux=banner;
			}else if(formatoBanner.equals("mbanner")){
				bannerAux=mbanner;
			}else if(formatoBanner.equals("ebanner")){
				bannerAux=ebanner;
			}else if(formatoBanner.equals("vebanner")){
				bannerAux=vebanner;
			}else if(formatoBanner.equals("e5banner")){
				bannerAux=e5banner;
			}else if(formatoBanner.equals("celtrabanner")){
				bannerAux=celtrabanner;	
			}else if(formatoBanner.equals("intersticialbanner") || formatoBanner.equalsIgnoreCase("Audio") || formatoBanner.equalsIgnoreCase("Video") || formatoBanner.equalsIgnoreCase("Web") || formatoBanner.equalsIgnoreCase("mpu") || formatoBanner.equalsIgnoreCase("Image")){
				bannerAux=intersticialbanner;
			}else if(formatoBanner.equals("curlbanner")){
				bannerAux = curlbanner;
			}else if(formatoBanner.equals("overlaybanner")){
				bannerAux = overlaybanner;
			}else{
				return tecla;
			}
			if(bannerAux.onBackPressed()){
				tecla =  true;
			}
		}catch(NullPointerException e){}
		return tecla;
	}
	
	/**
	 * True for the six in-layout banner formats. recarga only restarts a request after a refresh
	 * when this is true.
	 */
	public boolean isBanner(){
		return formatoBanner.equals("banner") || formatoBanner.equals("mbanner") || formatoBanner.equals("ebanner") || formatoBanner.equals("vebanner") || formatoBanner.equals("e5banner") || formatoBanner.equals("celtrabanner");
	}
	
	/**
	 * A server "in" value of "1" asks expandable formats to open expanded; crearEBanner,
	 * crearVEBanner and crearE5Banner also check their one-time flags.
	 */
	private boolean expandBanner(){
		return ad.getIn().equals("1");
	}
	
	/**
	 * Converts an "HH:mm:ss" duration to seconds, or returns -1 when the text does not parse.
	 */
	private int stringDate2Segundos(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date hora = new Date();
		int segundos = -1;
		try {
			hora = sdf.parse(date);
			// For example, "00:01:30" gives (0*60+1)*60+30 = 90 seconds.
			segundos = (hora.getHours() * 60 + hora.getMinutes()) * 60 + hora.getSeconds();
		} catch (ParseException e) {
			segundos = -1;
		}
		return segundos;
	}
	
	
	/**
	 * Collects device identifiers, IP, country and OS version on a background thread, because
	 * getIP opens a network socket.
	 */
	private void obtenerDatosTelefono() {

		class PhoneDataTask extends AsyncTask<Void, Void, Void> {
						
			@Override
			protected Void doInBackground(Void... v) {
				// Loaded here so that aceptoSesiones has preferences once this task has run.
				settings = ctxpadre.getSharedPreferences("conteosesiones", Context.MODE_PRIVATE);
				imei = getIMEI();
				mac = getMAC();
				androidid = getAndroidID();
				ip = getIP();
				// Two-letter country code of the current locale, for example "ES".
				pais = ctxpadre.getResources().getConfiguration().locale.getCountry();
				version = getOSVersion("numero");
				return null;
			}
			
		}
		new PhoneDataTask().execute();
	}

	private boolean isfastDownload() {
		ConnectivityManager mConnectivity = null;
		TelephonyManager mTelephony = null;
		boolean isFast = false;
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info == null || !mConnectivity.getBackgroundDataSetting()) {
			isFast = false;
		} else {
			int netType = info.getType();
			int netSubtype = info.getSubtype();

			if (netType == ConnectivityManager.TYPE_WIFI) {
				isFast = info.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE
					&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
					&& !mTelephony.isNetworkRoaming()) {
				isFast = info.isConnected();
			} else {
				isFast = false;
			}
		}
		return isFast;
	}

	/**
	 * Wi-Fi MAC address, or "" when it is unavailable or the lookup throws.
	 */
	private String getMAC() {
		String address = "";
		try {
			WifiManager manager = (WifiManager) ctxpadre.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			address = info.getMacAddress();
			if (address == null) {
				address = "";
			}
		} catch (Exception e) {
		}
		return address;
	}

	/**
	 * Secure.ANDROID_ID, or "" when it is null or the lookup throws.
	 */
	private String getAndroidID() {
		ContentResolver cr;
		String aid = "";

		try {
			cr = ctxpadre.getContentResolver();
			aid = Secure.getString(cr, Secure.ANDROID_ID);
			if (aid == null) {
				aid = "";
			}

		} catch (Exception e) {

		}
		return aid;
	}

	/**
	 * Telephony device id, or "" when it is null or the lookup throws (for example, without the
	 * phone-state permission).
	 */
	private String getIMEI() {
		String id = "";
		TelephonyManager mTelephonyMgr;
		try {
			mTelephonyMgr = (TelephonyManager) ctxpadre
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = mTelephonyMgr.getDeviceId();
			if (id == null) {
				id = "";
			}
		} catch (Exception e) {

		}
		return id;
	}

	/**
	 * Returns the local interface address the device uses to reach the network, not a public
	 * address. Any connection failure gives "".
	 */
	private String getIP() {
		String ip = "";
		try {
			// Connecting on port 80 is only a way to let the system pick the outgoing interface;
			// the socket is closed right after its local address is read.
			Socket so = new Socket("google.com", 80);
			ip = so.getLocalAddress().getHostAddress();
			so.close();
		} catch (Exception e) {
			ip = "";
		}
		return ip;
	}

	/**
	 * "numero" gives the release string, "texto" gives the build id, and any other value gives "".
	 */
	private String getOSVersion(String tipo) {
		String version = "";
		try {
			if (tipo.equalsIgnoreCase("numero")) {
				version = Build.VERSION.RELEASE;
			} else if (tipo.equalsIgnoreCase("texto")) {
				version = Build.ID;
			}

		} catch (Exception e) {
		}

		return version;
	}

	/**
	 * Current music-stream volume; 0 means muted. It is checked before an Audio interstitial is
	 * shown.
	 */
	private int getVolumenMultimedia() {
		AudioManager audioManager = (AudioManager) ctxpadre
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private int getVolumenSistema() {
		AudioManager audioManager = (AudioManager) ctxpadre
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}

	/**
	 * Vibrate counts as silent too, so Audio interstitials are skipped in both ringer modes.
	 */
	private boolean isSilentMode() {
		boolean silentMode = false;
		AudioManager au = (AudioManager) ctxpadre
				.getSystemService(Context.AUDIO_SERVICE);
		int ringermode = au.getRingerMode();
		if (ringermode == AudioManager.RINGER_MODE_SILENT || ringermode == AudioManager.RINGER_MODE_VIBRATE) {
			silentMode = true;
		}
		return silentMode;
	}
	
	/**
	 * View callback for a failed load; it takes the same retry path as a failed request.
	 */
	@Override
	public void didReceivefail() {
		hilo.fallo();
	}

	/**
	 * View callback asking for a refresh; recarga decides between a new request and out() on the
	 * current view.
	 */
	@Override
	public void didOnReload() {
		hilo.recarga();
		
	}

	/**
	 * View callback for tracking URLs; the request is fired off the main thread and its result is
	 * ignored.
	 */
	@Override
	public void doPing(String dir) {
		hilo.ping(dir);
	}
	
	/**
	 * Used only in INTERSTITIALBANNER mode: after the interstitial ends, it switches permanently
	 * to BANNER mode and starts a banner request. The mode must change before start(), because the
	 * new BackProcess picks its publisher id from tipoAnuncios.
	 */
	@Override
	public void didOutIntersticial() {
		if(tipoAnuncios==INTERSTITIALBANNER){
			hilo.limpio(true);
			currentError=0;
			tipoAnuncios=BANNER;
			start();
		}
	}
	
	/**
	 * With auto mode on, a user-closed banner triggers the next ad. e5banner is excluded, so
	 * closing it does not reload.
	 */
	@Override
	public void didUserCloseAd() {
		if(AdAuto && tipoAnuncios==BANNER && !formatoBanner.equalsIgnoreCase("e5banner")){
			didOnReload();
		}
	}
	
	/**
	 * Auto-mode refresh when a banner's display time ends; interstitial modes ignore it.
	 */
	@Override
	public void didTimeRefreshOut() {
		if(AdAuto && tipoAnuncios==BANNER){
			didOnReload();
		}
	}
	
	
	/**
	 * Daily gate: it fetches a numeric limit from the server and counts calls per day of the year
	 * in preferences. It throws if the reply is not an integer, or if settings has not been loaded
	 * yet.
	 */
	private boolean aceptoSesiones() throws Exception{
		boolean sepuede = false;
		String peticion = "http://adserver.example/campaigns/umbralinterstitial.html";
		String limite =this.getPage(peticion).trim();
		int max = Integer.parseInt(limite);
		SharedPreferences.Editor editor = settings.edit();
		int dias = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int fecha = settings.getInt("fecha", 0);
		int veces = settings.getInt("veces", 0);
		// With limit 3: a new day stores 1 and allows; later calls see 1, 2 and 3, allow, and
		// store 2, 3 and 4; at 4 they are refused. So 4 calls pass per day. A non-200 reply gives
		// limit 0, which allows only the first call of a day.
		if(dias==fecha){
			if(veces<=max){
				sepuede = true;
				veces++;
				editor.putInt("veces", veces);
				editor.commit();
			}
		}else{
			sepuede = true;
			editor.putInt("fecha", dias);
			editor.putInt("veces", 1);
			editor.commit();
		}
		return sepuede;
	}
	
	/**
	 * Plain GET; the body is returned only on HTTP 200, otherwise "0", which aceptoSesiones parses
	 * as a limit of zero.
	 */
	private String getPage(String url) throws Exception{
    	URL siteUrl = new URL(url);
        HttpURLConnection con = (HttpURLConnection) siteUrl.openConnection();
        con.connect();
        if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
        	return inputStreamToString(con.getInputStream());
        }
        return "0";
    }
	
    /**
     * Reads the stream line by line and appends "\n" after each line, including the last, so
     * callers trim the result.
     */
    private String inputStreamToString(InputStream in) throws IOException
    {
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
      StringBuilder stringBuilder = new StringBuilder();
      String line = null;
      while ((line = bufferedReader.readLine()) != null)
      {
        stringBuilder.append(line + "\n");
      }
      bufferedReader.close();
      return stringBuilder.toString();
    }
	
	/**
	 * One ad request: doInBackground fetches and parses, onPostExecute reports the result and may
	 * show it. Its other methods build views, handle refreshes and failures, and clear state for
	 * the outer class.
	 */
	private class BackProcess extends AsyncTask<Void, Void, Void> {

		private String pid;
		private double longitud;
		private double lat;
		private Context ctxt;

		/**
		 * The publisher id is fixed here from the current mode: the banner id in BANNER mode, the
		 * interstitial id otherwise.
		 */
		private BackProcess(String pidb,String pidi,Context cont,double longitud,double lat) {
			if (tipoAnuncios==BANNER) {
				this.pid = pidb;
			} else {
				this.pid = pidi;
			}
			this.ctxt = cont;
			this.longitud = longitud;
			this.lat = lat;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				auxAd = this.getAd(this.pid,this.ctxt,this.longitud,this.lat);
			} catch (Exception e) {
				
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void c) {
			try{
				if(formatoBanner.equalsIgnoreCase("error")){
					fallo();
				}else if(auxAd==null){
					fallo();
				}else{
					adNotification.didReceiveAd();
					isAdLoaded=true;
					if(AdAuto){
						showAd();
					}
				}
			}catch(Exception e){
				hilo.fallo();
			}
		}

		/**
		 * Builds the request URL from mode, publisher id, location, device data and targeting
		 * values, then parses the server's XML reply into an AdInfo. It records the format in
		 * formatoBanner, or clears it and returns null when parsing fails.
		 */
		private AdInfo getAd(String pubID, Context ct,double longitud,double lat) throws Exception {
			
			String peticion;
			String slon =  Double.toString(longitud);
			String slat =  Double.toString(lat);
			// Coordinates become digit strings without the point, cut to 8 characters when long.
			// For example, -3.703790123 becomes "-3703790123", then "-3703790"; 40.41 becomes
			// "4041"; and 0.0 becomes "00".
			if (slon.length() > 8) {
				slon = slon.replace(".", "").substring(0, 8);
			} else {
				slon = slon.replace(".", "");
			}
			
			if (slat.length() > 8) {
				slat = slat.replace(".", "").substring(0, 8);
			} else {
				slat = slat.replace(".", "");
			}
			
			// BANNER mode uses the banner endpoint; INTERSTITIAL and INTERSTITIALBANNER use the
			// interstitial endpoint. Both send format=banner.
			if (tipoAnuncios == BANNER) {
				peticion = "http://www.adserver.example/campaigns/givemecatandv2.php?id="
						+ pubID
						+ "&longitude=" + slon + "&latitude=" + slat + "&format=banner&os=android&ua=" + ua + "&ownid="
						+ imei + "&country=" + pais + "&version=2.0&mac=" + mac + "&ip=" + ip + "&androidid=" + androidid;
			} else {
				peticion = "http://www.adserver.example/campaigns/giveme4intersticial.php?id="
						+ pubID
						+ "&longitude=" + slon + "&latitude=" + slat + "&format=banner&os=android&ua=" + ua + "&ownid="
						+ imei + "&country=" + pais + "&version=2.0&mac=" + mac + "&ip=" + ip + "&androidid=" + androidid;
			}
			
			// Only the targeting values are URL-encoded here. The user agent was escaped in getUA,
			// and the device fields are added as they are.
			peticion += "&sex=" + URLEncoder.encode(sex, "UTF-8") + "&age=" + URLEncoder.encode(age, "UTF-8") + "&nationality=" + URLEncoder.encode(nationality, "UTF-8") + "&education=" + URLEncoder.encode(education, "UTF-8") + "&languagelevel=" + URLEncoder.encode(languagelevel, "UTF-8") + "&hobby=" + URLEncoder.encode(hobby, "UTF-8") + "&usage=" + URLEncoder.encode(usage, "UTF-8");
			int aleatorio = new Random().nextInt(100000);
			String url = "oasc-training7.247realmedia.com/2/" + pubID + "/" + aleatorio+ "@x" + (tipoAnuncios==INTERSTITIAL ? "1":"0") +  "1?&so=android&androidid=" + androidid;
			AdInfo ad = null;
			// Any parse error, including a missing format, resets formatoBanner to "" so that
			// onPostExecute reports a failure.
			try {
				RssParserSax configFeedParser = new RssParserSax(peticion);

				ad = configFeedParser.parse();
				formatoBanner = ad.getFormat();
			} catch (Exception e) {
				ad = null;
				auxAd = null;
				formatoBanner = "";
			}

			return ad;
		}

		/**
		 * Promotes auxAd to ad, normalizes the format name, clears every earlier view, and
		 * dispatches to the builder for that format. Formats the host has disabled go to recarga,
		 * and unknown formats go to fallo.
		 */
		public void ejecuto() {
			if(auxAd != null){
				ad= auxAd;
				// A server "out" value of "1" makes later refresh requests call out() on this view
				// instead of fetching a new ad.
				if(ad.getOut().equals("1")){
					flagRefresh=false;
				}else{
					flagRefresh=true;
				}
				try{
					// Renames server formats to the internal names. "Image" is shown as an
					// in-layout banner only in BANNER mode and stays an interstitial otherwise;
					// "imagen" is treated as "Image".
					if(formatoBanner.equalsIgnoreCase("Curl")){
						formatoBanner = "curlbanner";
					}
					if(formatoBanner.equalsIgnoreCase("Overlay")){
						formatoBanner = "overlaybanner";
					}
					if(formatoBanner.equalsIgnoreCase("imagen")){
						formatoBanner="Image";
					}
					if(formatoBanner.equalsIgnoreCase("Image") && tipoAnuncios==BANNER){
						formatoBanner="banner";
					}
					// Removes all previous views before the new one is built. This also cancels
					// hilo, which is already finished at this point.
					limpio();
					if (formatoBanner.equals("banner")) {
						if(canShowBanner) {
							crearBanner();
						}else{
							recarga();
						}
					} else if (formatoBanner.equals("mbanner")) {
						if(canShowBanner)crearMBanner();else recarga();
					} else if (formatoBanner.equals("ebanner")) {
						if(canShowBanner)crearEBanner();else recarga();
					} else if (formatoBanner.equals("vebanner")) {
						if(canShowBanner)crearVEBanner();else recarga();
					} else if (formatoBanner.equals("e5banner")) {
						if(canShowBanner)crearE5Banner();else recarga();
					} else if (formatoBanner.equals("celtrabanner")) {
						if(canShowBanner)crearCeltraBanner();else recarga();
					} else if (formatoBanner.equals("intersticialbanner") || formatoBanner.equalsIgnoreCase("Image") || formatoBanner.equalsIgnoreCase("Audio") || formatoBanner.equalsIgnoreCase("Video") || formatoBanner.equalsIgnoreCase("mpu") || formatoBanner.equalsIgnoreCase("Web")) {
						if(canShowIntersticial)crearIntersticialBanner();else recarga();
					} else if (formatoBanner.equals("curlbanner")) {
						if(canShowIntersticial)crearCurlBanner();else recarga();
					}else if (formatoBanner.equals("overlaybanner")) {
						if(canShowIntersticial)crearOverlayBanner();else recarga();
					}else if(formatoBanner.equalsIgnoreCase("Vast")){
						crearVastVideo();
					}else{
						fallo();
					}
				}catch(Exception e){
					fallo();
				}
			}
		}

		/**
		 * Fixed-size banner using the host's position and the server's "in" value. The view takes
		 * refresh time, image, audio resource, tracking pixel and both click addresses, and is
		 * then rendered by actualizarBanner.
		 */
		private void crearBanner() throws Exception{
			banner = new Banner(ctxpadre,mHandler,rl);
			banner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			banner.setPosicion(posVertical,posHorizontal);
			banner.setBannerNotificationListener(MBL);
			banner.setIn(ad.getIn());
			banner.setTiempoRefresco(tiempoRefresh);
			banner.setImagen(ad.getImage());
			banner.setAudio(ad.getResource());
			banner.enableBrivoraInfo(true);
			banner.setPixel(ad.getPixel());
			banner.setDireccionFinal(ad.getClickFinal());
			banner.setDireccionBrivora(ad.getClickBrivora());
			banner.actualizarBanner();
		}
		
		/**
		 * Like crearBanner, but always centered horizontally, whatever posHorizontal is.
		 */
		private void crearMBanner() throws Exception{
			mbanner = new MBanner(ctxpadre,mHandler,rl);
			mbanner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			mbanner.setPosicion(posVertical,CENTER);
			mbanner.setBannerNotificationListener(MBL);
			mbanner.setIn(ad.getIn());
			mbanner.setTiempoRefresco(tiempoRefresh);
			mbanner.setAudio(ad.getResource());
			mbanner.setImagen(ad.getImage());
			mbanner.enableBrivoraInfo(true);
			mbanner.setPixel(ad.getPixel());
			mbanner.setDireccionFinal(ad.getClickFinal());
			mbanner.setDireccionBrivora(ad.getClickBrivora());
			mbanner.actualizarBanner();
		}
		
		/**
		 * Expandable banner that always gets "in" "1". It opens expanded only on the first ebanner
		 * of this object's lifetime when the server asks for it, and collapsed every time after
		 * that.
		 */
		private void crearEBanner() throws Exception{
			ebanner = new EBanner(ctxpadre,mHandler,rl);
			ebanner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			ebanner.setPosicion(posVertical,posHorizontal);
			ebanner.setBannerNotificationListener(MBL);
			ebanner.setIn("1");
			ebanner.setTiempoRefresco(tiempoRefresh);
			ebanner.setResource(ad.getResource());
			ebanner.setAudio(ad.getAudio());
			ebanner.setImagen(ad.getImage());
			ebanner.enableBrivoraInfo(true);
			ebanner.setPixel(ad.getPixel());
			ebanner.setDireccionFinal(ad.getClickFinal());
			ebanner.setDireccionBrivora(ad.getClickBrivora());
			// expandEBanner is cleared so that later ebanners start collapsed even if the server
			// keeps asking for expansion.
			if(expandBanner() && expandEBanner){
				expandEBanner=false;
				ebanner.setComenzarExpandido(true);
			}else{
				ebanner.setComenzarExpandido(false);
			}
			ebanner.actualizarBanner();
		}
		
		/**
		 * Video-expandable banner. It follows the same one-time expansion rule as ebanner and also
		 * gets the host's video permission.
		 */
		private void crearVEBanner() throws Exception{
			vebanner = new VEBanner(ctxpadre,mHandler,rl);
			vebanner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			vebanner.setPosicion(posVertical,posHorizontal);
			vebanner.setBannerNotificationListener(MBL);
			vebanner.setIn("1");
			vebanner.setTiempoRefresco(tiempoRefresh);
			vebanner.setResource(ad.getResource());
			vebanner.setAudio(ad.getAudio());
			vebanner.setImagen(ad.getImage());
			vebanner.enableBrivoraInfo(true);
			vebanner.setpermisoVideo(permisoVideo);
			vebanner.setPixel(ad.getPixel());
			vebanner.setDireccionFinal(ad.getClickFinal());
			vebanner.setDireccionBrivora(ad.getClickBrivora());
			if(expandBanner() && expandVEBanner){
				expandVEBanner=false;
				vebanner.setComenzarExpandido(true);
			}else{
				vebanner.setComenzarExpandido(false);
			}
			// A server "tiempo" value of "1" makes the view show the video time.
			if(ad.getTiempo().equals("1")){
				vebanner.showVideoTime(true);
			}
			vebanner.actualizarBanner();
		}
		
		/**
		 * HTML5-style expandable banner with the same one-time expansion rule. Unlike the other
		 * banners, it gets no pixel or audio resource.
		 */
		private void crearE5Banner() throws Exception{
			e5banner = new E5Banner(ctxpadre, mHandler, rl);
			e5banner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			e5banner.setBannerNotificationListener(MBL);
			e5banner.setIn("1");
			e5banner.setTiempoRefresco(tiempoRefresh);
			e5banner.setResource(ad.getResource());
			e5banner.setImagen(ad.getImage());
			e5banner.enableBrivoraInfo(true);
			e5banner.setPosicion(posVertical,posHorizontal);
			e5banner.setDireccionFinal(ad.getImage());
			e5banner.setDireccionBrivora(ad.getClickBrivora());
			if(expandBanner() && expandE5Banner){
				expandE5Banner=false;
				e5banner.setComenzarExpandido(true);
			}else{
				e5banner.setComenzarExpandido(false);
			}
			e5banner.actualizarBanner();
		}
		
		/**
		 * Rich-media banner that always starts collapsed; "in" is passed through from the server.
		 */
		private void crearCeltraBanner() throws Exception{
			celtrabanner = new CeltraBanner(ctxpadre,mHandler,rl);
			celtrabanner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			celtrabanner.setPosicion(posVertical,posHorizontal);
			celtrabanner.setBannerNotificationListener(MBL);
			celtrabanner.setIn(ad.getIn());
			celtrabanner.setTiempoRefresco(tiempoRefresh);
			celtrabanner.setResource(ad.getResource());
			celtrabanner.setAudio(ad.getAudio());
			celtrabanner.setImagen(ad.getImage());
			celtrabanner.enableBrivoraInfo(true);
			celtrabanner.setPixel(ad.getPixel());
			celtrabanner.setDireccionFinal(ad.getImage());
			celtrabanner.setDireccionBrivora(ad.getClickBrivora());
			celtrabanner.setComenzarExpandido(false);
			celtrabanner.actualizarBanner();
		}
		
		/**
		 * Full-screen view shared by the media formats. It sets skippability, tracking, and an
		 * entry/exit animation from "in", then type-specific resources from formatoBanner. Audio
		 * stops early, and the view is not rendered, when the device is muted or silent.
		 */
		private void crearIntersticialBanner() throws Exception{
			intersticialbanner = new IntersticialBanner(ctxpadre,mHandler,rl);
			intersticialbanner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			intersticialbanner.setPosicion(0,0);
			intersticialbanner.enableBrivoraInfo(true);
			intersticialbanner.setBannerNotificationListener(MBL);
			// A server "cierre" value of "0" hides the skip option; any other value shows it.
			if(ad.getCierre().equals("0")){
				intersticialbanner.canSkipAd(false);
			}else{
				intersticialbanner.canSkipAd(true);
			}
			intersticialbanner.setPixel(ad.getPixel());
			intersticialbanner.setDireccionFinal(ad.getClickFinal());
			intersticialbanner.setDireccionBrivora(ad.getClickBrivora());
			// "in" "0" picks one of six animations at random, each with chance 2 in 12. For
			// example, a draw of 9 selects animation 4. Animation 3 is never chosen this way.
			if(ad.getIn().equals("0")){
				// random entry/exit animation
				int anim = new Random().nextInt(12);
				if(anim==0 || anim==5){
					intersticialbanner.setAnimacionInOut(0);
				}else if(anim==1 || anim==10){
					intersticialbanner.setAnimacionInOut(2);
				}else if(anim==2 || anim==7){
					intersticialbanner.setAnimacionInOut(1);
				}else if(anim==3 || anim==9){
					intersticialbanner.setAnimacionInOut(4);
				}else if(anim==8 || anim==6){
					intersticialbanner.setAnimacionInOut(5);
				}else if(anim==4 || anim==11){
					intersticialbanner.setAnimacionInOut(6);
				}
			}else if(ad.getIn().equals("4")){
				intersticialbanner.setAnimacionInOut(3);
			}else if(ad.getIn().equals("2")){
				intersticialbanner.setAnimacionInOut(1);
			}else if(ad.getIn().equals("3")){
				intersticialbanner.setAnimacionInOut(4);
			}else if(ad.getIn().equals("1")){
				intersticialbanner.setAnimacionInOut(0);
			}else if(ad.getIn().equals("6")){
				intersticialbanner.setAnimacionInOut(5);
			}else if(ad.getIn().equals("7")){
				intersticialbanner.setAnimacionInOut(6);
			}else{
				intersticialbanner.setAnimacionInOut(2);
			}
			// Video plays the media URL held in image. Its "HH:mm:ss" duration is converted to
			// seconds, and the quartile, completion and pause tracking URLs are set from ad.
			if(formatoBanner.equalsIgnoreCase("Video")){
				if(!ad.getVideoDuration().equals("")){
					intersticialbanner.setDuracion(stringDate2Segundos(ad.getVideoDuration()));
				}
				intersticialbanner.setTrackingClicks(ad.getQ0(), ad.getQ1(), ad.getQ2(), ad.getQ3(), ad.getQ4(), ad.getClickPause());
				intersticialbanner.setResource(ad.getImage());
				intersticialbanner.setTipoIntersticial(0);
				intersticialbanner.setDimensionIntersticial(0);
				if(ad.getTiempo().equals("1")){
					intersticialbanner.showVideoTime(true);
				}
			}else if(formatoBanner.equalsIgnoreCase("Image")){
				intersticialbanner.setImagen(ad.getImage());
				intersticialbanner.setTipoIntersticial(2);
				// A fully transparent background (alpha 0) around the image. The view closes after
				// tiempoCierreIntersticial.
				intersticialbanner.setBackGroundColor(Color.argb(0, 0, 0, 0));
				intersticialbanner.setTiempoCierreIntersticial(tiempoCierreIntersticial);
				intersticialbanner.setDimensionIntersticial(0);
			}else if(formatoBanner.equalsIgnoreCase("Audio")){
				intersticialbanner.setResource(ad.getImage());
				intersticialbanner.setTipoIntersticial(4);
				intersticialbanner.setDimensionIntersticial(0);
				if(getVolumenMultimedia()==0 || isSilentMode()){
					fallo();
					return;
				}
			}else if(formatoBanner.equalsIgnoreCase("Web")){
				// Web content loads from resource rather than image.
				intersticialbanner.setResource(ad.getResource());
				intersticialbanner.setTipoIntersticial(1);
				intersticialbanner.setDimensionIntersticial(0);
			}else if(formatoBanner.equalsIgnoreCase("mpu")){
				intersticialbanner.setImagen(ad.getImage());
				intersticialbanner.setTipoIntersticial(2);
				intersticialbanner.setBackGroundColor(Color.argb(0, 0, 0, 0));
				intersticialbanner.setTiempoCierreIntersticial(tiempoCierreIntersticial);
				intersticialbanner.setDimensionIntersticial(1);
			}
			intersticialbanner.actualizarBanner();
		}
		
		/**
		 * Page-curl ad placed in the host layout id. A server "in" value of "0" selects curl
		 * position 0; anything else selects position 1.
		 */
		private void crearCurlBanner() throws Exception{
			curlbanner = new CurlBanner(ctxpadre, mHandler, rl);
			curlbanner.enableBrivoraInfo(true);
			curlbanner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			curlbanner.setBannerNotificationListener(MBL);
			curlbanner.setLayoutID(layID);
			curlbanner.setTiempoRefresco(tiempoRefresh);
			curlbanner.setResource(ad.getImage());
			curlbanner.setPosicion(0, 0);
			if(ad.getIn().equals("0")){
				curlbanner.setPosicionCurl(0);
			}else{
				curlbanner.setPosicionCurl(1);
			}
			curlbanner.setPixel(ad.getPixel());
			curlbanner.setDireccionFinal(ad.getClickFinal());
			curlbanner.setDireccionBrivora(ad.getClickBrivora());
			curlbanner.actualizarBanner();
		}
		
		/**
		 * Animated overlay. Its exit time, animation, collision images and speed come from the
		 * server fields, with defaults when a field is missing or unexpected.
		 */
		private void crearOverlayBanner() throws Exception{
			overlaybanner = new OverlayBanner(ctxpadre, mHandler, rl);
			overlaybanner.setStringRecursos(cerrarImg, flechaImg, videoXImg,corporativeImg);
			overlaybanner.setBannerNotificationListener(MBL);
			overlaybanner.enableBrivoraInfo(true);
			overlaybanner.setImagen(ad.getImage());
			// The default is 15 seconds when "tiempo" is not an integer. Only positive values are
			// applied, converted to milliseconds; for example, "8" gives 8000, while "0" leaves
			// the view's own setting.
			int tiempo = 15;
			try{
				tiempo = Integer.parseInt(ad.getTiempo());
			}catch(Exception e){
				
			}
			if(tiempo>0){
				overlaybanner.setTiempoSalida(tiempo*1000);
			}
			// "in" "3" gives animation 0 and "2" gives animation 2; anything else gives animation
			// 1, which needs the four collision images below.
			if(ad.getIn().equals("3")){
				overlaybanner.setAnimacion(0);
			}else if(ad.getIn().equals("2")){
				overlaybanner.setAnimacion(2);
			}else{
				overlaybanner.setAnimacion(1);
				// When only the up image is given, it fills every missing side, so all four sides
				// are non-empty before setImagenesColision.
				if(!ad.getImageUp().equals("")){
					if(ad.getImageLeft().equals("")){
						ad.setImageLeft(ad.getImageUp());
					}
					if(ad.getImageRight().equals("")){
						ad.setImageRight(ad.getImageUp());
					}
					if(ad.getImageDown().equals("")){
						ad.setImageDown(ad.getImageUp());
					}
				}
				overlaybanner.setImagenesColision(ad.getImageUp(), ad.getImageDown(), ad.getImageLeft(), ad.getImageRight());
			}
			// "speed" "0" maps to 20, "2" maps to 7, and anything else maps to 10.
			if(ad.getSpeed().equals("0")){
				overlaybanner.setVelocidad(20);
			}else if(ad.getSpeed().equals("2")){
				overlaybanner.setVelocidad(7);
			}else{
				overlaybanner.setVelocidad(10);
			}
			overlaybanner.setPosicion(0,0);
			if(ad.getCierre().equals("0")){
				overlaybanner.canSkipAd(false);
			}else{
				overlaybanner.canSkipAd(true);
			}
			overlaybanner.setPixel(ad.getPixel());
			overlaybanner.setDireccionFinal(ad.getClickFinal());
			overlaybanner.setDireccionBrivora(ad.getClickBrivora());
			overlaybanner.actualizarBanner();
		}
		
		/**
		 * For VAST, ad.getResource() is the URL of a VAST document. It is fetched and parsed off
		 * the main thread, then shown as a Video interstitial on the main thread.
		 */
		private void crearVastVideo(){
			class VastTask extends AsyncTask<Void, Void, Void> {

				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						RssParserVast configFeedParser = new RssParserVast(ad.getResource());

						AdInfoVast datos = configFeedParser.parse();
						// The parsed VAST data replaces ad from here on. If parsing throws before
						// this line, ad keeps the main server's reply.
						ad = datos;
						
						// Event types and URLs are parallel lists. Each named event's index is
						// looked up, and its URL is copied only when that index is inside the URL
						// list.
						int pos = datos.tipoTrackingEvents.indexOf("start");
						if(pos>=0 && pos<datos.trackingEvents.size()){
							ad.setQ0(datos.trackingEvents.get(pos));
						}
						pos = datos.tipoTrackingEvents.indexOf("firstQuartile");
						if(pos>=0 && pos<datos.trackingEvents.size()){
							ad.setQ1(datos.trackingEvents.get(pos));
						}
						pos = datos.tipoTrackingEvents.indexOf("midpoint");
						if(pos>=0 && pos<datos.trackingEvents.size()){
							ad.setQ2(datos.trackingEvents.get(pos));
						}
						pos = datos.tipoTrackingEvents.indexOf("thirdQuartile");
						if(pos>=0 && pos<datos.trackingEvents.size()){
							ad.setQ3(datos.trackingEvents.get(pos));
						}
						pos = datos.tipoTrackingEvents.indexOf("complete");
						if(pos>=0 && pos<datos.trackingEvents.size()){
							ad.setQ4(datos.trackingEvents.get(pos));
						}
						pos = datos.tipoTrackingEvents.indexOf("pause");
						if(pos>=0 && pos<datos.trackingEvents.size()){
							ad.setClickPause(datos.trackingEvents.get(pos));
						}
						// Only the first media file and the first click-through are used. If
						// either list is empty, the exception is caught and the later fields stay
						// unset.
						ad.setImage(datos.mediaFiles.get(0));
						ad.setClickFinal(datos.clickThroughs.get(0));
					} catch (Exception e) {
						
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void c) {
					formatoBanner = "Video";
					try {
						crearIntersticialBanner();
					} catch (Exception e)  {
						fallo();
					}
				}
			}
			
			new VastTask().execute();
		}
		
		/**
		 * Refresh handling. When flagRefresh is set, it clears all views and starts a new request,
		 * but only for in-layout banner formats. Otherwise it asks the current view to run out().
		 * An unknown format or a missing view does nothing.
		 */
		private void recarga() {
			if(flagRefresh){
				limpio(true);
				currentError=0;
				if(isBanner()){
					start();
				}
			}else{
				try {
					BannerClass bannerAux;
					if(formatoBanner.equals("banner"))bannerAux=banner;
					else if(formatoBanner.equals("mbanner"))bannerAux=mbanner;
					else if(formatoBanner.equals("ebanner"))bannerAux=ebanner;
					else if(formatoBanner.equals("vebanner"))bannerAux=vebanner;
					else if(formatoBanner.equals("e5banner"))bannerAux=e5banner;
					else if(formatoBanner.equals("celtrabanner"))bannerAux=celtrabanner;
					else if(formatoBanner.equals("intersticialbanner") || formatoBanner.equalsIgnoreCase("Audio") || formatoBanner.equalsIgnoreCase("Video") || formatoBanner.equalsIgnoreCase("Web") || formatoBanner.equalsIgnoreCase("mpu") || formatoBanner.equalsIgnoreCase("Image"))bannerAux=intersticialbanner;
					else if(formatoBanner.equals("curlbanner"))bannerAux=curlbanner;
					else if(formatoBanner.equals("overlaybanner"))bannerAux=overlaybanner;
					else{
						return;
					}
					bannerAux.out();
				} catch (Exception e) {}
			}
		}
		
		/**
		 * Failure handling. INTERSTITIALBANNER falls back to banner mode. Otherwise the first
		 * failure retries and the second reports didFailToReceiveAd: currentError goes 0→1 (1 > 1
		 * is false, so it retries), then 1→2 (2 > 1, so it reports). reload() and
		 * didOutIntersticial reset the count.
		 */
		private void fallo() {
			if(tipoAnuncios==INTERSTITIALBANNER){
				didOutIntersticial();
			}else{
				limpio(true);
				currentError++;
				if(currentError > numeroIntentos){
					adNotification.didFailToReceiveAd();
				}else{
					start();
				}
				
			}
		}
		
		/**
		 * Fires a GET to a tracking URL on a background task. The response is never read, and
		 * errors are ignored.
		 */
		private void ping(String surl) {
			class PingTask extends AsyncTask<String, Void, Void> {

				String SURL = null;
				
				PingTask(String s) {
					this.SURL = s;
				}
				
				@Override
				protected Void doInBackground(String... arg0) {
					// Null or empty URLs are skipped without any connection.
					if (SURL != null && !SURL.equals("")) {
						HttpURLConnection connectionrm = null;
						InputStream inBrm = null;
						try {
							URL url = new URL(this.SURL);
							
							connectionrm = (HttpURLConnection) url.openConnection();
							connectionrm.setRequestMethod("GET");
							connectionrm.setConnectTimeout(10000);
							connectionrm.connect();
							
							// Getting the input stream makes the request actually go out; the
							// stream is closed straight away in finally.
							inBrm = connectionrm.getInputStream();
						} catch (Exception e) {
						} finally {
							if (inBrm != null)
								try {
									inBrm.close();
								} catch (IOException e) {
								}
							if (connectionrm != null)
								connectionrm.disconnect();
						}
					}
					return null;
				}
			}
			new PingTask(surl).execute();

		}
		
		/**
		 * With reinicio true, it also releases the start() lock and drops any loaded-but-unshown
		 * ad. Every retry and refresh path needs this before calling start().
		 */
		protected void limpio(boolean reinicio){
			if(reinicio){
				lockAnuncio=false;
				isAdLoaded=false;
			}
			limpio();
		}
		
		/**
		 * Cancels the task and removes every view kind. It catches NullPointerException for each
		 * one separately, so a view that was never built does not stop the rest from being
		 * cleared.
		 */
		protected void limpio(){
			try{
				// hilo may be null before any request; that exception is ignored.
				hilo.cancel(true);
			}catch(Exception e){
				
			}
			try {
				celtrabanner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				banner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				mbanner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				vebanner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				ebanner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				e5banner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				intersticialbanner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				curlbanner.limpio();
			} catch (NullPointerException e) {
			}
			try {
				overlaybanner.limpio();
			} catch (NullPointerException e) {
			}
		}
	}
}
