/*
 * Holds static state for the device, the session and payment-method choices, and works out device
 * facts on demand. Setters only store values for the matching getters, while the query methods
 * read the system fresh on each call. buildUserAgent chains several of those queries into one
 * semicolon-separated string. Payment-method id lists are stored as pipe-separated strings, split
 * on every read, and feed isSupportedPmId and filterPaymentMethods. The selected, recent and
 * favorite id lists are shared mutable lists that callers get directly.
 */
package com.brivetor.android.sdk.b;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.brivetor.android.sdk.model.PopularPayment;
import com.brivetor.android.sdk.model.SdkConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

	/**
	 * Set by recordStart and recordEnd; getElapsedMinutes reads both, so both must be set before
	 * it is called.
	 */
	private static Date startTime;
	private static Date endTime;
	
	/**
	 * Formatted copies of the two times, made with formatDate at the moment each time is recorded.
	 */
	private static String startTimeText;
	private static String endTimeText;
	
	private static String userAgent;
	
	private static String deviceName;
	public static int retryCount;
	
	public static String clientId;
	/**
	 * Each of these three holds ids separated by '|', and the matching getter splits it on every
	 * read; a value EmptyChecks reports as empty yields no ids.
	 */
	public static String includedPmIds;
	public static String excludedPmIds;
	public static String supportedPmIds;
	/**
	 * The getters return these lists themselves, and the join methods turn them into
	 * comma-separated text.
	 */
	private static List<String> selectedPmIds = new ArrayList<String>();
	private static List<String> recentPmIds = new ArrayList<String>();
	private static List<String> favoritePmIds = new ArrayList<String>();
	/**
	 * Last id returned by getFirstSelectedPmId or getLastSelectedPmId, so both can still answer
	 * after selectedPmIds becomes empty.
	 */
	private static String lastSelectedPmId = "";
	
	private static String countryCode;
	/**
	 * Raw sim, network and locale countries joined by commas; only queryCountryCode writes it.
	 */
	private static String countryCodes;
	
	
	/**
	 * Time in milliseconds of the last click isDoubleClick accepted; 0 until the first one.
	 */
	private static long lastClickTime;
	
	private static SdkConfig config;
	
	private static String osVersion; 
	
    private static String timezone;
    
    private static String networkType;
    
    private static String apnName;
    
    private static String cellInfo;
    
    private static String locale;
    
	public static String getDeviceName() {
		return deviceName;
	}
	
	public static String getCountryCodes() {
		return countryCodes;
	}

	/**
	 * The class-level lock keeps the read, compare and write of lastClickTime together when
	 * several threads call this.
	 */
	public static synchronized boolean isDoubleClick() {
		long curClickTime = System.currentTimeMillis();
		long disTime = curClickTime - lastClickTime;
		// A click less than 500 ms after the last accepted one counts as a double click and does
		// not move lastClickTime, so the window is measured from the accepted click: clicks at
		// 1000, 1300 and 1600 ms give false, true, false. A gap of 0 or less counts as a new
		// click.
		if (0 < disTime && disTime < 500) {
			return true;
		}
		lastClickTime = curClickTime;
		return false;
	}

    public static int getRetryCount(){
        return retryCount;
    }

	public static String[] getIncludedPmIds() {
		if (EmptyChecks.isAnyEmpty(includedPmIds)) {
			return new String[0];
		}
		// The pipe is escaped because split takes a regex, and split drops trailing empty parts,
		// so "a|b|" gives [a, b] while "a||b" keeps an empty middle id.
		return includedPmIds.split("\\|");
	}

	public static String[] getExcludedPmIds() {
		if (EmptyChecks.isAnyEmpty(excludedPmIds)) {
			return new String[0];
		}
		// Same splitting rules as getIncludedPmIds.
		return excludedPmIds.split("\\|");
	}	
	
	public static String[] getSupportedPmIds() {
		if (EmptyChecks.isAnyEmpty(supportedPmIds)) {
			return new String[0];
		}
		return supportedPmIds.split("\\|");
	}	
	
	/**
	 * Uses an exact, case-sensitive match; an empty supported list means no id matches, so the
	 * result is false.
	 */
	public static boolean isSupportedPmId(String pmId) {
		String[] supported = getSupportedPmIds();
		if (supported.length > 0) {
			for (String id : supported) {
				if (id.equals(pmId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getCountryCode() {
		return countryCode;
	}
	
	public static SdkConfig getConfig() {
		return config;
	}
	
    public static int darkenColor(int color) {
    	int alpha = color >> 24;
    	int red = (color >> 16) & 0xFF;
    	int green = (color >> 8) & 0xFF;
    	int blue = (color) & 0xFF;

    	// Only the red, green and blue channels are scaled by 0.9 and rounded down: 200, 100 and
    	// 15 become 180, 90 and 13.
    	red = (int) Math.floor(red*0.9);
    	green = (int) Math.floor(green*0.9);
    
    	blue = (int) Math.floor(blue*0.9);
  
    	return Color.argb(alpha, red, green, blue);
    }

	public static int dpToPx(Context context, float dp) {
    	// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 9 dp at
    	// density 1.5 is 13.5 + 0.5, giving 14.
    	return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
	
	public static String getOsName(){
        return "Android";
    }

    /**
     * Each part is queried fresh instead of read from the cached fields, and the result is not
     * stored; getUserAgent only sees it after setUserAgent is called. queryCellInfo itself
     * contains a ';', so its two numbers show up as two fields.
     */
    public static String buildUserAgent(Context context){
		return getOsName() + ";" + 
				getAndroidVersion() + ";" + 
				buildOsVersion(context) + ";" +
				queryLocale(context) + ";" +
                getScheme(context) + ";" +
                queryTextSize(context) + ";" +
                queryApnName(context) + ";" +
                queryCellInfo(context) + ";" +
				" BrivetorSDK/1.0.0";
	}
	
	public static String formatDate(Date date){
    	// A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
    	// shared; output uses the device's default time zone.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
    }
	
	/**
	 * Every element must be a PopularPayment or the cast throws. With neither list set every item
	 * passes; with an include list an item passes only if it is included and not excluded; with
	 * only an exclude list it passes unless excluded. For include a|b and exclude b, items a, b
	 * and c leave just a.
	 */
	public static ArrayList filterPaymentMethods(ArrayList list) {
		ArrayList pms = new ArrayList();
		String[] incl = DeviceInfo.getIncludedPmIds();
		String[] excl = DeviceInfo.getExcludedPmIds();
		
		for(Object obj : list){	
			PopularPayment pm = (PopularPayment)obj;
			String pm_id = pm.getPMId();
			
			if(incl.length<=0 && excl.length<=0) {
				pms.add(pm);
				continue;
			}
			
			// Exclusion wins over inclusion here; this branch and the next need opposite
			// include-list sizes, so no item is added twice.
			if(incl.length>0 && DeviceInfo.containsString(incl, pm_id) && !DeviceInfo.containsString(excl, pm_id)) {
				pms.add(pm);
			}
			
			if(incl.length<=0 && excl.length>0 && !DeviceInfo.containsString(excl, pm_id)) {
				pms.add(pm);
			}
		}
		return pms;
	}
	
    public static void setDeviceName(String v){
        deviceName = v;
    }

    public static void setRetryCount(final Context context, final int v){
        retryCount = v;
    }

    public static void setConfig(SdkConfig c){
        config = c;
    }
    
	public static void setUserAgent(String userAgent) {
		DeviceInfo.userAgent = userAgent;
	}
	
    public static void copyToClipboard(String str, Context context){
    	ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
    	cm.setText(str);
    }
    
    /**
     * Linear scan with equals on each element, so a null target gives false; ids that come from
     * split are never null.
     */
    private static boolean containsString(String[] items, String target) {
    	boolean ret = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(target)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

	public static int pxToDp(Context context, float px) {
		// Inverse of dpToPx with the same rounding: 5 px at density 3 is 1.67 + 0.5, truncated to
		// 2.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getUserAgent() {
		return userAgent;
	}
	
	
	public static String buildOsVersion(Context context) {
        // Keeps only the kernel version: for a first line starting '4.14.117-g1' the result is
        // 'Linux 4.14.117', and a failed query gives 'Linux Unavailable'.
        String os = queryKernelVersion();

        int i = os.indexOf("-");
        
        // If it finds "-", it will only take the part before "-"
        if (i != -1) {
            os = os.substring(0, i);
        }

        // Additional check to chop off after the new line
        i = os.indexOf("\n");
        
        // If it finds a new line, it will only take the part before the new line
        if (i != -1) {
            os = os.substring(0, i);
        }

        return "Linux " + os;
    }
	
	public static void setOsVersion(String osVersion){
		DeviceInfo.osVersion = osVersion;
	}
	
	public static String getOsVersion() {
		return osVersion;
	}
	
    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
    
    public static String queryLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }
    
    public static void setTimezone(String timezone){
        DeviceInfo.timezone = timezone;
    }
    
    public static String getSdkVersion() {
        return "SDK Ver." + Build.VERSION.SDK_INT;
    }
    
    public static String getScheme(Context context){
    	return "https";
    }
    
    
    public static void setCellInfo(String cellInfo){
    	DeviceInfo.cellInfo = cellInfo;
    }


    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: manufacturer 'Acme' with model 'Acme X1' gives 'Acme
        // X1', with model 'Z2' gives 'Acme Z2', and a lowercase 'acme' is capitalized first.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String queryTextSize(Context context){
        // A throwaway TextView is built only to read the theme's default text size in pixels,
        // returned as text such as '42.0'.
        TextView v = new TextView(context);
        return Float.toString(v.getTextSize());
    }
    
    public static void setNetworkType(String networkType){
    	DeviceInfo.networkType = networkType;
    }

    
    public static String queryKernelVersion() {
        try {
            // Reads the kernel version line
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/version"), 256);
            // The finally block closes the reader on every return inside, including the
            // 'Unavailable' ones.
            try {
                // Only the first line of /proc/version is parsed.
                String procVersionStr = bufferedReader.readLine();

                // Regex for parsing out the full linux version number
                String expr = "\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)";
                Pattern p = Pattern.compile(expr);
                Matcher m = p.matcher(procVersionStr);

                // Makes sure that the regex found a match; otherwise it returns "Unavailable"
                if (!m.matches()) {
                    Log.v("SysUtil", "Regex did not match on /proc/version: " + procVersionStr);
                    
                    return "Unavailable";
                } else if (m.groupCount() < 4) {
                    // It found less than the 4 expected components of the kernel version string
                    Log.v("SysUtil", "Regex match on /proc/version only returned " + m.groupCount() + " groups");
                    
                    return "Unavailable";
                } else {
                    // m.group(1) = kernel version
                    // m.group(2) = user@host of the build
                    // m.group(3) = build number
                    // m.group(4) = build date

                    StringBuilder kernelVersion = new StringBuilder(m.group(1)).append("\n")
                                                                                  .append(m.group(2)).append(" ")
                                                                                  .append(m.group(3)).append("\n")
                                                                                  .append(m.group(4));
                    // Three newline-separated lines with the version alone on the first;
                    // buildOsVersion depends on that layout.
                    return kernelVersion.toString();
                }
            } finally {
                // Close buffered reader
                bufferedReader.close();
            }
        } catch (IOException ex) {
            // Only IOException is caught; the fallback string is the same one the regex-failure
            // paths return, so callers check for a single value.
            Log.e("SysUtil", "IO Exception when getting kernel version for Device Info screen", ex);
            return "Unavailable";
        } 
    }
    
    public static String queryApnName(Context context) {
    	// Stays 'wifi' if anything below throws, for example when there is no active network.
    	String proxyHost = "wifi";
    	try {
    		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo info = cm.getActiveNetworkInfo();
    		String extraInfo = info.getExtraInfo();
    		
    		// Extra info is preferred unless it contains 'none', in which case the network type
    		// name is used.
    		if (extraInfo != null && extraInfo.indexOf("none") == -1) {
    			proxyHost = extraInfo;
    		} else {
    			proxyHost = info.getTypeName();
    		}
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	// 'internet' is mapped to 'wifi' and double quotes are stripped, so extra info
    	// "\"HomeNet\"" becomes HomeNet.
    	return proxyHost.replace("internet", "wifi").replace("\"", "");
    }
    
    public static void setApnName(String apnName){
    	DeviceInfo.apnName = apnName;
    }
    
    public static String getLanguage2() {
        Locale locale = Locale.getDefault();  
        String str2 = locale.getLanguage();
  
        return str2;
    }
    
    /**
     * Returns 'lac;cellId' in that order; any exception, such as a failed cast when the location
     * is not GSM, gives '-1;-1'.
     */
    public static String queryCellInfo(Context context) {
        int cellId = -1;
    	int lac = -1;
    	try {
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation cellLocation = (GsmCellLocation) tm.getCellLocation();
			cellId = cellLocation.getCid();
			lac = cellLocation.getLac();
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		// Both are reset so a failure after cellId was read never reports half a location.
    		lac = -1;
    		cellId = -1;
    	}
    	
    	return lac + ";" + cellId;
    }

    /**
     * True as soon as any network reports CONNECTED; no ConnectivityManager or no networks gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm != null) {
    		NetworkInfo[] infos = cm.getAllNetworkInfo();
    		if (infos != null && infos.length > 0) {
    			for (int i = 0; i < infos.length; i++) {
    				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }

    // Picks the SIM country, then the network country, then the locale country;
    // all three are remembered in countryCodes
    public static String queryCountryCode(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	String simCountry = tm.getSimCountryIso();
    	String networkCountry = tm.getNetworkCountryIso();
    	String localeCountry = context.getResources().getConfiguration().locale.getCountry();
    	String country;
    	if (!EmptyChecks.isAnyEmpty(simCountry)) {
    		country = simCountry;
    	} else if (!EmptyChecks.isAnyEmpty(networkCountry)) {
    		country = networkCountry;
    	} else if (!EmptyChecks.isAnyEmpty(localeCountry)) {
    		country = localeCountry;
    	} else {
    		country = "";
    	}
    	// countryCodes keeps the three raw values in sim, network, locale order, not lower-cased
    	// and even when empty: sim '', network 'US', locale 'GB' gives ',US,GB', and the method
    	// returns 'us'.
    	countryCodes = simCountry + "," + networkCountry + "," + localeCountry;
    	return country.toLowerCase();
    }

    /**
     * Checks in order: a missing manager or no available active network, then Wi-Fi connected or
     * connecting, then mobile connected or connecting; each failure returns the same fixed escaped
     * string as the final line.
     */
    public static String queryNetworkClass(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm == null) {
    		return "\u65e0\u7f51\u7edc\u94fe\u63a5";
    	}
    	NetworkInfo activeInfo = cm.getActiveNetworkInfo();
    	if (activeInfo == null || !activeInfo.isAvailable()) {
    		return "\u65e0\u7f51\u7edc\u94fe\u63a5";
    	}
    	NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if (wifiInfo != null) {
    		NetworkInfo.State state = wifiInfo.getState();
    		if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
    			return "WIFI";
    		}
    	}
    	NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if (mobileInfo != null) {
    		NetworkInfo.State state = mobileInfo.getState();
    		String subtypeName = mobileInfo.getSubtypeName();
    		if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
    			// Mobile network subtypes grouped by generation
    			switch (activeInfo.getSubtype()) {
    				case 1:
    				case 2:
    				case 4:
    				case 7:
    				case 11:
    					return "2G";
    				case 3:
    				case 5:
    				case 6:
    				case 8:
    				case 9:
    				case 10:
    				case 12:
    				case 14:
    				case 15:
    					return "3G";
    				case 13:
    					return "4G";
    				default:
    					if (subtypeName.equalsIgnoreCase("TD-SCDMA")
    							|| subtypeName.equalsIgnoreCase("WCDMA")
    							|| subtypeName.equalsIgnoreCase("CDMA2000")) {
    						return "3G";
    					}
    					return "\u5176\u4ed6";
    			}
    		}
    	}
    	return "\u65e0\u7f51\u7edc\u94fe\u63a5";
    }

    
    public static void setLocale(String locale){
    	DeviceInfo.locale = locale;
    }

	
	public static String getStartTimeText() {
		return startTimeText;
	}

	public static String getEndTimeText() {
		return endTimeText;
	}

    /**
     * Upper-cases only the first character and leaves the rest as is, so 'acme' becomes 'Acme';
     * null or empty gives ''.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
	
	/**
	 * Also caches the id in lastSelectedPmId, so once the list is empty the last id returned by
	 * either getter comes back again.
	 */
	public static String getFirstSelectedPmId() {
		if (selectedPmIds.size() > 0) {
			lastSelectedPmId = selectedPmIds.get(0);
		};
		return lastSelectedPmId;
	}
	
	
	/**
	 * Same caching as getFirstSelectedPmId; calling the two in turn swaps the cached id between
	 * the two ends of the list.
	 */
	public static String getLastSelectedPmId() {
		if (selectedPmIds.size() > 0) {
			lastSelectedPmId = selectedPmIds.get(selectedPmIds.size() - 1);
		};
		return lastSelectedPmId;
	}
	
	/**
	 * Returns the field itself, so changes made through it are seen by the join and getter
	 * methods.
	 */
	public static List<String> getSelectedPmIds() {
		return selectedPmIds;
	}
	
	/**
	 * One id is written bare, while several each get a trailing comma: [a] gives 'a', [a, b] gives
	 * 'a,b,', and an empty list gives ''.
	 */
	public static String joinSelectedPmIds() {
		StringBuilder pmIdBuilder = new StringBuilder();

        if (selectedPmIds.size() > 0) {
            if (selectedPmIds.size() == 1) {
            	pmIdBuilder.append(selectedPmIds.get(0));
            } else {
                for (String pmId : selectedPmIds) {
                	pmIdBuilder.append(pmId + ",");
                }
            }
		}
        
        return pmIdBuilder.toString();
	}
	
	public static List<String> getRecentPmIds() {
		return recentPmIds;
	}
	
	/**
	 * Same output shape as joinSelectedPmIds.
	 */
	public static String joinRecentPmIds() {
		StringBuilder pmIdBuilder = new StringBuilder();

        if (recentPmIds.size() > 0) {
            if (recentPmIds.size() == 1) {
            	pmIdBuilder.append(recentPmIds.get(0));
            } else {
                for (String pmId : recentPmIds) {
                	pmIdBuilder.append(pmId + ",");
                }
            }
		}
        
        return pmIdBuilder.toString();
	}
	
	public static List<String> getFavoritePmIds() {
		return favoritePmIds;
	}
	
	/**
	 * Unlike the other joins, a single id also gets a trailing comma: [a] gives 'a,'.
	 */
	public static String joinFavoritePmIds() {
		StringBuilder pmIdBuilder = new StringBuilder();

        if (favoritePmIds.size() > 0) {
            for (String pmId : favoritePmIds) {
            	pmIdBuilder.append(pmId + ",");
            }
		}
        
        return pmIdBuilder.toString();
	}

	/**
	 * Ignores empty values and any length other than two and keeps the previous code: 'US' is
	 * stored, 'USA' is not.
	 */
	public static void setCountryCode(String country_code) {
		if(EmptyChecks.isAnyEmpty(country_code)) return;
		if(2 != country_code.length()) return;
		
		countryCode = country_code;
	}

	public static String getCellInfo() {
		return cellInfo;
	}

	public static String getNetworkType() {
		return networkType;
	}

	
	public static String getApnName() {
		return apnName;
	}

	public static String getTimezone() {
		return timezone;
	}

	public static String getLocale() {
		return locale;
	}

	public static void setExcludedPmIds(String pmIds) {
		excludedPmIds = pmIds;
	}
	
	public static void setIncludedPmIds(String pmIds) {
		includedPmIds = pmIds;
	}
	
	public static void setSupportedPmIds(String pmIds) {
		supportedPmIds = pmIds;
	}
	
	public static void setClientId(String clientId) {
		DeviceInfo.clientId = clientId;
	}
	
	/**
	 * Tries the platform colorAccent attribute first, then the app's own colorAccent attribute
	 * looked up by name, then a fixed default.
	 */
	public static int queryAccentColor(Context context) {
	    int accentColor;
	    TypedValue typedValue = new TypedValue();
	    try {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop this throw goes straight to the app-attribute lookup in the catch
                // block.
                throw new RuntimeException("SDK_INT less than LOLLIPOP");
	        } // below LOLLIPOP this wouldn't work
	        context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
	        accentColor = typedValue.data;
	    } catch (Exception e) {
	        try {
	        	
	            int key = context.getResources().getIdentifier("colorAccent", "attr", context.getPackageName()); // the app's own colorAccent attribute
	            
	            // getIdentifier returns 0 when no such attribute exists, and throwing here reaches
	            // the default colour.
	            if(0 == key){	            	
	            	throw new RuntimeException("colorAccent not found");
	            }
	            
	            context.getTheme().resolveAttribute(
	                    key,
	                    typedValue, true);
	            accentColor = typedValue.data;
	        } catch (Exception e2) {
	        	accentColor = 0xff00a499; // default accent color
	        }
	    }
	    
	    return accentColor;
	}
	
	/**
	 * Each call overwrites the previous start, and the text copy is formatted once here.
	 */
	public static void recordStart(){
		startTime = new Date();
		startTimeText = formatDate(startTime);
	}
	
	public static void recordEnd(){
		endTime = new Date();
		endTimeText = formatDate(endTime);
	}
	
	public static String getElapsedMinutes(){
		// Needs recordStart and recordEnd first. Integer division truncates twice: 179999 ms
		// becomes 179 s, then 2 minutes, and the result is returned as a string.
		return (endTime.getTime() - startTime.getTime())/1000 / 60 + "";
	}
}
