/*
 * Resolves the device's position into a TMLocationInfo. getLocation first checks that a GPS or
 * network provider is enabled and that fine-location permission is granted. It then takes the last
 * known fix, preferring GPS over network, and sends it to the reverse-geocoding service at
 * baseUrl, whose JSON reply fills in province, city, district and city code. Outcomes are reported
 * through the error code: 0 for success, 1 when no fix exists or the lookup fails, 2 when no
 * provider is enabled, 3 when permission is missing. The lookup blocks the calling thread until
 * the HTTP reply arrives.
 */
package com.pelnelix.ventures.bean.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelnelix.ventures.bean.TMLocationInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TMLocationUtils {

    private static final String baseUrl = "https://api.map.baidu.com/geocoder";
    private static final String key = "YOUR_BAIDU_MAP_KEY";//百度APP密钥，请用户申请自己的密钥

    /**
     * 获取位置信息
     *
     * @param context 上下文
     * @return 返回位置信息bean
     */
    public static TMLocationInfo getLocation(Context context) {
        // Starts empty so each early exit only needs to set an error code; on success this object
        // is replaced by the one getLocationInfo builds.
        TMLocationInfo locationInfo = new TMLocationInfo();
        // The provider check runs before the permission check, so a device with both problems
        // reports 2, not 3.
        if (!hasProvider(context)) {
            locationInfo.setErrorCode(2);
        } else if (!checkPermission(context)) {
            locationInfo.setErrorCode(3);
        } else {
            Location location = null;
            // GPS wins whenever it has a last known fix, and the network provider is asked only
            // when GPS yields null. Both are cached last-known fixes, so no new fix is requested
            // here.
            if (getGPSLocation(context) != null)
                location = getGPSLocation(context);
            else if (getNetWorkLocation(context) != null)
                location = getNetWorkLocation(context);

            if (location != null) {
                // When the lookup fails, getLocationInfo returns a fresh TMLocationInfo with error
                // code 1 rather than null.
                locationInfo = getLocationInfo(location);
            } else locationInfo.setErrorCode(1);
        }
        return locationInfo;
    }

    /**
     * 判断是否开启了GPS或网络定位
     *
     * @param context 上下文
     */
    private static boolean hasProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);
        // A missing LocationManager is treated as no provider, which getLocation reports as error
        // code 2.
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 判断是否拥有访问地址信息的权限
     *
     * @param context 上下文
     */
    private static boolean checkPermission(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取GPS定位
     *
     * @param context 上下文
     * @return 返回位置信息
     */
    @Nullable
    private static Location getGPSLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);
        // The permission is checked again here, so getLastKnownLocation is never reached without
        // fine-location permission even if this is called outside getLocation.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) return null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location;
    }

    /**
     * 获取网络定位
     *
     * @param context 上下文
     * @return 位置信息
     */
    @Nullable
    private static Location getNetWorkLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) return null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location;
    }

    /**
     * 从定位信息获取详细位置
     *
     * @param location 已获取的位置信息
     * @return 返回详细信息bean，若失败错误码设为1（无法获取位置信息）
     */
    private static TMLocationInfo getLocationInfo(Location location) {
        // Coordinates are sent latitude first: latitude 31.2 and longitude 121.5 give
        // location=31.2,121.5.
        String url = baseUrl + "?output=json" + "&location=" + location.getLatitude() + ","
                + location.getLongitude() + "&key=" + key;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        Response response;
        try {
            response = call.execute();
            Gson gson = new Gson();
            JsonObject result = gson.fromJson(response.body().string(), JsonObject.class);
            // A reply counts as usable only when status is the string OK and result contains
            // cityCode. Any other shape, including an empty body that parses to null, falls
            // through to the code-1 result.
            if (result != null && result.has("status") && result.get("status").getAsString().equals("OK") && result.has(
                    "result") && result.getAsJsonObject("result").has("cityCode")
                    ) {
                TMLocationInfo info = new TMLocationInfo();
                info.setErrorCode(0);
                info.setLocation(location);
                JsonObject resultObject = result.getAsJsonObject("result");
                // addressComponent is optional; without it the lookup still succeeds, with only
                // the location and city code set.
                if (resultObject.has("addressComponent")) {
                    JsonObject addressObject = resultObject.getAsJsonObject("addressComponent");
                    TMLocationInfo.AddressComponent addressComponent =
                            new TMLocationInfo.AddressComponent();
                    addressComponent.setProvince(addressObject.get("province").getAsString());
                    addressComponent.setCity(addressObject.get("city").getAsString());
                    addressComponent.setDistrict(addressObject.get("district").getAsString());
                    info.setAddressComponent(addressComponent);
                }
                info.setCityCode(resultObject.get("cityCode").getAsInt());
                return info;
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        TMLocationInfo info = new TMLocationInfo();
        info.setErrorCode(1);
        return info;
    }

}
