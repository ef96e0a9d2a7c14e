/*
 * Exposes device, app and platform helpers to the game through the InterfaceSocial plugin
 * contract. It covers the device id and deep link from AwsApi, local notification scheduling
 * through NotifyApi, locale country and currency, package version, clipboard, signing-certificate
 * fingerprint, installed-app checks and launching another app's activity. The constructor caches
 * the context, tries to use it as an Activity, and reads versionCode and versionName once.
 * Clipboard copy and app launch post their work to the Activity's UI thread. Memory and storage
 * figures are reported in whole gigabytes, truncated.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Locale;

import org.cocos2dx.aws.AwsApi;
import org.cocos2dx.jgames.NotifyApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwsPlugin  implements InterfaceSocial {
	public static final String SHA1 = "SHA1";
	Context context;
	Activity mActivity;
	public AwsPlugin(Context context) {
		this.context = context;
		try {
			// If context is not an Activity the cast fails and mActivity stays null;
			// launchAppDetail then returns early and copyToClipboard returns -1 through its catch.
			mActivity = (Activity) context;
		} catch (Exception e) {}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, the fields keep 0 and null.
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getUserID() {
		return AwsApi.getInstance().getDeviceID();
	}

	public String getDeviceID() {
		return AwsApi.getInstance().getDeviceID();
	}

	public String getDeepLink() {
		return AwsApi.getInstance().getDeepLinkString();
	}

	public void clearDeepLink() {
		AwsApi.getInstance().setDeepLinkString(null);
	}
	/**
	 * jdata is a JSON array of objects with "id", "title", "desc" and "delay". A malformed entry
	 * is skipped with its stack trace while the rest are still scheduled; only an unparsable array
	 * stops the whole call.
	 */
	public void addNotifications(String jdata) {
		try {
			JSONArray jArray = new JSONArray(jdata);
			for (int i=0;i<jArray.length();i++) {
				try {
					JSONObject notification = jArray.getJSONObject(i);
					int id = notification.getInt("id");
					String title = notification.getString("title");
					String text = notification.getString("desc");
					long time = notification.getLong("delay");
					NotifyApi.getInstance().addNotification(id, title, text, time);
				} catch (Exception notifyError) {
					notifyError.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void cancelNotifications(String jdata) {
		try {
			JSONArray jArray = new JSONArray(jdata);
			for (int i=0;i<jArray.length();i++) {
				try {
					// Each element must be an integer id as given to addNotifications; a
					// non-integer element is skipped.
					int id = jArray.getInt(i);
					NotifyApi.getInstance().cancel(id);
				} catch (Exception cancelError) {
					cancelError.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getLocalCurrency() {
		// Falls back to "USD" when Currency.getInstance throws, e.g. for a default locale with no
		// country.
		String currencyCode = "USD";
		try {
			Currency currency = Currency.getInstance(Locale.getDefault());
			currencyCode = currency.getCurrencyCode();
		} catch (Exception e) {
		}
		return currencyCode;
	}
	private int versionCode = 0;
	private String versionName = null;
	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public int copyToClipboard(final String str) {
		// Returns 0 once the copy is posted, not after it runs; -1 only if posting fails, e.g.
		// when mActivity is null.
		int ret = 0;
		try {
			Runnable copyToClip = new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", str);
					clipboard.setPrimaryClip(clip);
				}
			};
			mActivity.runOnUiThread(copyToClip);
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}
	public static Signature[] getSignatures(Context context, String packageName) {
		Signature[] sigs = null;
		try {
			// GET_SIGNATURES fills the package's signing certificates; a missing package leaves
			// the result null.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			sigs = packageInfo.signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sigs;
	}
	/**
	 * Hashes the certificate bytes with the named algorithm and Base64-encodes the digest;
	 * Base64.DEFAULT ends the text with a newline. "error!" is returned if the algorithm is
	 * unknown.
	 */
	public static String getSignatureString(Signature sig, String type) {
		byte[] signatureBytes = sig.toByteArray();
		String fingerprint = "error!";
		try {
			MessageDigest digest = MessageDigest.getInstance(type);
			if (digest != null) {
				byte[] digestBytes = digest.digest(signatureBytes);
				fingerprint = Base64.encodeToString(digestBytes,Base64.DEFAULT);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return fingerprint;
	}
	public static String getSignInfo(Context context, String packageName) {
		Signature[] sigs = getSignatures(context, packageName);
		String result = null;
		// Only the first certificate is fingerprinted, with SHA1.
		if (sigs.length > 0) {
			result = getSignatureString(sigs[0], SHA1);
		}
		return result;
	}
	public String getSign() {
		String signInfo = null;
		try {
			// Any failure, including getSignatures returning null, results in null here.
			signInfo = getSignInfo(context, context.getPackageName());
		} catch (Exception e) {}
		return signInfo;
	}
	public boolean isAppInstalled(String pn) {
		// The package counts as installed when getPackageInfo succeeds; only NameNotFoundException
		// makes the result false.
		boolean ret = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(pn, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}
		return ret;
	}
	/**
	 * params is {"pn": package name, "name": activity class name}.
	 */
	public void launchAppDetail(String params) {
		JSONObject json;
		if(mActivity==null) return;
		try {
			json = new JSONObject(params);
			String packageName = json.getString("pn");
			String className = json.getString("name");
			mActivity.runOnUiThread(new LaunchApp(packageName,className));
		} catch(Exception e) {
			Log.e("AWSPlugin","launchApp", e);
		}
	}
	class LaunchApp implements Runnable {
		private String packageName = null;
		private String className = null;
		public LaunchApp(String pn,String cn) {
			packageName=pn;
			className=cn;
		}
		public void run() {
			Intent intent = new Intent();
			intent.setClassName(packageName, className);
			// Runs the target activity in a new task rather than on top of the game's task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(context, intent);
		}
	}
	/**
	 * Returns without starting anything for a null intent; otherwise the intent goes to
	 * BrandSafetyUtils.detectAdClick before Context.startActivity.
	 */
	public static void startActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
		context.startActivity(intent);
	}
	@Override
	public void submitScore(String leaderboardId, long score){}

	@Override
	public void unlockAchievement(Hashtable<String, String> achInfo){}

	@Override
	public void showLeaderboard(String leaderboardId){}

	@Override
	public void showAchievements(){}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo){}

	@Override
	public void setDebugMode(boolean isDebug){}

	@Override
	public String getSDKVersion(){
		return "1";
	}

	@Override
	public String getPluginVersion(){
		return "1";
	}

	/**
	 * Values are strings such as "3G"; null is returned if building the JSON throws.
	 */
	public String getUserDeviceInfo() {
		try {
			JSONObject json = new JSONObject();
			json.put("cpuInfo", android.os.Build.HARDWARE);
			json.put("systemInfo", android.os.Build.VERSION.RELEASE);
			json.put("total_ram", getTotalRam()+"G");       //全部内存 total
			json.put("occupied_ram", getOccupiedRam()+"G");   //已用内存 total-ava
			json.put("total_rom",getTotalRom()+"G");    //全部存储空间
			json.put("occupied_rom", getOccupiedRom()+"G");
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public long getTotalRam()   {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// Dividing the byte count by 1024 three times truncates to whole GiB, e.g. totalMem
			// 4,000,000,000 gives 3, not 3.7.
			return memoryInfo.totalMem/1024/1024/1024;
		} catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	public long getOccupiedRam() {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			// Occupied is total minus available, so memory the system can reclaim counts as free.
			return (memoryInfo.totalMem-memoryInfo.availMem)/1024/1024/1024;
		} catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	public long getTotalRom()   {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long totalBlocks = stat.getBlockCountLong();
			// Measures the data partition as block count times block size; 0 on failure looks the
			// same as a partition under 1 GiB.
			return (totalBlocks * blockSize)/1024/1024/1024;
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	public long getOccupiedRom() {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			// Available blocks are those usable by apps, so reserved blocks count as used.
			long usedBlocks = stat.getBlockCountLong()-stat.getAvailableBlocksLong();
			return (usedBlocks * blockSize)/1024/1024/1024;
		} catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
}
