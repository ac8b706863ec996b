/*
 * Static Android helpers: density-based pixel sizing, bitmap loading from files and assets,
 * dimming disabled views, two-colour state drawables, building launch Intents from a compact path
 * string, reading the full screen size by API level, and a rapid-repeat click guard. buildIntent
 * parses the path, then relies on canResolve for action and URI targets and on resolveAndSetIntent
 * for package targets. It falls back to a web URL when nothing resolves. DeviceInfo takes its
 * screen dimensions from getDisplayMetrics2.
 */
package com.lorrazo.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.StringTokenizer;

public class AppUtils {
	/**
	 * Uses scaledDensity, which includes the user's font scale, and adds 0.5 before truncating so
	 * non-negative results round to nearest. Example: scale 1.5 and dp 3 give 4.5 + 0.5 = 5.0, so
	 * 5.
	 */
	public static int dipToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (scale * dp + 0.5);
	}

	/**
	 * Returns null for a null or empty name, a missing file or a failed decode. Catching Throwable
	 * also covers an OutOfMemoryError raised while decoding.
	 */
	public static Bitmap loadBitmap(String fileName) {
		if (fileName == null || fileName.length() < 1) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(fileName);
			}
		} catch (Throwable e) {
			Logger.getInstance().error("Load image error: ", e);
		}
		return bitmap;
	}

	/**
	 * Decodes with default options. On an IOException only the asset name is logged and null is
	 * returned; the finally block closes any opened stream.
	 */
	public static Bitmap loadAssetBitmap(AssetManager assets, String name) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = assets.open(name);
			if (in != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException e) {
			Logger.getInstance().error("Load assets image error: " + name);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * Enables or disables the view and fades its image, for an ImageView, or else its background.
	 * Views with no drawable only change their enabled state.
	 */
	public static void setViewEnabled(View v, boolean enabled) {
		if (v == null) {
			return;
		}
		v.setEnabled(enabled);

		Drawable Draw;

		if (v instanceof ImageView) {
			ImageView iv = (ImageView)v;
			Draw = iv.getDrawable();
			if (Draw != null){
				// mutate() gives this view its own drawable state, so the colour filter does not
				// spread to other views sharing the same drawable resource.
				Draw = Draw.mutate();
				if (enabled) {
					Draw.clearColorFilter();
				} else {
					//x画出按鈕的背景
					Draw.setColorFilter(Color.argb(168, 255, 75, 75), PorterDuff.Mode.DST_OUT);
				}
				iv.setImageDrawable(Draw);
			}

		} else {
			Draw = v.getBackground();
			if (Draw != null){
				Draw = Draw.mutate();
				if (enabled) {
					Draw.clearColorFilter();
				} else {
					//x畫出按鈕的背景
					Draw.setColorFilter(Color.argb(168, 255, 75, 75), PorterDuff.Mode.DST_OUT);
				}
				v.setBackgroundDrawable(Draw);
			}
		}
	}

	/**
	 * An empty state set matches every state, so it acts as the fallback entry when added last.
	 */
	public final static int []emptyState = new int[0];
	public final static int []stateSelected = {android.R.attr.state_selected};
	public final static int []statePressed = {android.R.attr.state_pressed};

	/**
	 * StateListDrawable uses the first entry whose states match, so selected and pressed share the
	 * active colour and the empty set, added last, supplies the normal colour.
	 */
	public static StateListDrawable createStateDrawable(int normalColor, int activeColor) {
		StateListDrawable stateDrawable = new StateListDrawable();
		ColorDrawable colorDrawable = new ColorDrawable(activeColor);
		stateDrawable.addState(stateSelected, colorDrawable);
		stateDrawable.addState(statePressed, colorDrawable);
		stateDrawable.addState(emptyState, new ColorDrawable(normalColor));
		return stateDrawable;
	}


    public static Intent buildIntent(Context context, String path, String webUrl, Intent parent) {
        Intent intent = null;
        if (parent == null) {
            parent = new Intent();
        }

        String packageName = null;
        String param = null;
        boolean resolved = false;
        if (path != null && path.length() > 0) {
            int d = path.indexOf('?');
            int dm = path.indexOf("://");
            if (path.startsWith("@")) {
                Intent actionIntent;
                // A '?' at index 0 is not taken as a separator, so "@?x" becomes an action named
                // "?x" with no params.
                if (d > 0) {
                    actionIntent = new Intent(path.substring(1, d));
                    param = path.substring(d + 1);
                } else {
                    actionIntent = new Intent(path.substring(1));
                }
                if (canResolve(context, actionIntent)) {
                    resolved = true;
                    parent.setAction(actionIntent.getAction());
                }
            } else if (d > 0 && (dm < 1 || dm > d)) {
                packageName = path.substring(0, d);
                param = path.substring(d + 1);
            } else if (dm > 0) {
                Uri uri = Uri.parse(path);
                Intent testIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (canResolve(context, testIntent)) {
                    resolved = true;
                    parent.setAction(Intent.ACTION_VIEW);
                    parent.setData(uri);
                }
            } else {
                // plain package name, optionally with "/activity"
                packageName = path;
            }
        }

        if (packageName != null) {
            resolved = resolveAndSetIntent(context, packageName, parent);
        }

        // Params split on '&'. StringTokenizer skips empty pieces, and a piece needs '=' past
        // index 0. Example: "a=1&b&=2" adds only the extra a="1". Values are passed through as raw
        // strings, not URL-decoded.
        if (resolved && param != null) {
            StringTokenizer st = new StringTokenizer(param, "&");
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                int k = s.indexOf('=');
                if (k > 0) {
                    String name = s.substring(0, k);
                    String value = s.substring(k + 1);
                    parent.putExtra(name, value);
                }
            }
            intent = parent;
        } else if (resolved) {
            intent = parent;
        } else if (webUrl != null && webUrl.length() > 0){
            parent.setAction(Intent.ACTION_VIEW);
            parent.setData(Uri.parse(webUrl));
            intent = parent;
        }
        return intent;
    }

    /**
     * Splits "package/activity" at the first '/' past index 0. It fails when getPackageInfo throws
     * for an uninstalled package. Without an activity it picks the first launcher activity, or
     * else the first ACTION_MAIN activity in the package. An explicit activity name is set without
     * querying for it. setFlags replaces any flags already on parent.
     */
    protected static boolean resolveAndSetIntent(Context context, String packageName, Intent parent) {
        String activityName = null;
        PackageManager packageManager = null;
	    boolean isResolved = false;

        int p = packageName.indexOf('/');
        if (p > 0) {
            activityName = packageName.substring(p + 1);
            packageName = packageName.substring(0, p);
        }

        PackageInfo packageInfo = null;
        try {
            packageManager = context.getPackageManager();
	        packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        if (packageInfo != null) {
            isResolved = true;
            if (activityName == null) {
                Intent activityIntent = new Intent();
                activityIntent.setPackage(packageName);
                activityIntent.setAction(Intent.ACTION_MAIN);
                activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> ai = packageManager.queryIntentActivities(activityIntent, 0);
                // A package with no launcher entry gets a second query, without the category, so
                // any MAIN activity it exports can still be used.
                if (ai == null || ai.size() < 1) {
                    activityIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
                    ai = packageManager.queryIntentActivities(activityIntent, 0);
                }
                if (ai != null && ai.size() > 0) {
                    parent.setClassName(packageName, ai.get(0).activityInfo.name);
                    parent.setAction(Intent.ACTION_MAIN);
                    parent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    parent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                } else {
	                isResolved = false;
                }
            } else {
                parent.setClassName(packageName, activityName);
                parent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                parent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

            }
        }
	    return isResolved;
    }

    /**
     * True when at least one activity matches the intent, queried with no flags.
     */
    public static boolean canResolve(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list != null && list.size() > 0;
    }

	
	/**
	 * Starts from getMetrics, then asks for the full physical size by reflection chosen by SDK
	 * level. Level 13 uses getRealHeight and getRealWidth, 14 to 16 use getRawHeight and
	 * getRawWidth, and 17 and above use getRealMetrics. A reflection failure prints a stack trace
	 * and keeps the getMetrics values. Below level 13 nothing is overridden.
	 */
	public static DisplayMetrics getDisplayMetrics2(Context context){
		DisplayMetrics metrics = new DisplayMetrics();   
		WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		display.getMetrics(metrics);

		int version = Build.VERSION.SDK_INT;
		if (version == 13) {
			try{
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Method mGetRawH = display.getClass().getMethod("getRealHeight");
				metrics.heightPixels = (Integer) mGetRawH.invoke(display);
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Method mGetRawW = display.getClass().getMethod("getRealWidth");
				metrics.widthPixels = (Integer) mGetRawW.invoke(display);
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if (version >= 17){
			try{
				@SuppressWarnings({ "rawtypes", "unchecked" })
				 Method mGetRawH = display.getClass().getMethod("getRealMetrics", DisplayMetrics.class);
				mGetRawH.invoke(display,  metrics);
			}catch (Exception e){
				e.printStackTrace();
			}

		} else if (version > 13){
			try{
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Method mGetRawH = display.getClass().getMethod("getRawHeight");
				metrics.heightPixels = (Integer) mGetRawH.invoke(display);
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Method mGetRawW = display.getClass().getMethod("getRawWidth");
				metrics.widthPixels = (Integer) mGetRawW.invoke(display);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return metrics;
	}


	/**
	 * One static timestamp shared by every caller, so clicks on different views count against each
	 * other.
	 */
	private static long lastClickTime = 0;
	/**
	 * Records the current time on each call and reports true when under 800 ms have passed since
	 * the previous call. Example: calls at 1000 and 1500 ms give 500, so true. The first call
	 * measures against 0 and returns false, as does a zero or negative gap.
	 */
	public static boolean isDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		lastClickTime = time;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		return false;
	}
}
