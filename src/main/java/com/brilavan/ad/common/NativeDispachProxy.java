/*
 * Forwards native-ad calls by reflection to a class loaded by name at runtime. The singleton
 * constructor decodes a Base64 class name, maps it through OBFileUtils, loads the class and
 * creates one instance of it. Each public method then looks up a target method whose name also
 * goes through getMethodName, and invokes it on that instance. If the class failed to load,
 * proxyClass stays null and every call returns false, returns null or does nothing. Any exception
 * during lookup or invocation is swallowed the same way, so callers never see a failure from the
 * loaded class.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.futils.OBFileUtils;

import java.lang.reflect.Method;

public class NativeDispachProxy {

    private Class<?> proxyClass = null;
    private String proxyClassName;
    private Object proxyInstance = null;
    /**
     * Created on the first getInstance call and reused after that, so the class lookup and
     * instantiation run at most once per holder of this field.
     */
    private static NativeDispachProxy instance;
    private static String TAG="NativeDispachProxy";
    private NativeDispachProxy() {
        try {

            String clsName = Base64Util.decode("Y29tLnZpbWVkaWEuYWQubmF0LmRpc3BhdGNoLk5hdGl2ZURpc3BhdGNo");
            // The decoded name is passed through the mapping lookup, and the result is what
            // Class.forName receives and what getMethodName later uses as the key for method
            // names.
            proxyClassName = OBFileUtils.getInstance().getMappingPath(clsName);
            proxyClass = Class.forName(proxyClassName);
            // newInstance needs an accessible no-argument constructor; if it throws, proxyClass is
            // already set but proxyInstance stays null, so later invokes fail inside their try
            // blocks and fall back to the default result.
            proxyInstance = proxyClass.newInstance();
        }catch (ClassNotFoundException e){
            LogUtil.d(TAG,proxyClassName+" class no found");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NativeDispachProxy getInstance() {
        if (instance == null) {
            instance = new NativeDispachProxy();
        }

        return instance;
    }

    public boolean dispatchNativeAd(ADParam adParam, ADContainer adContainer) {
        try {
            if (proxyClass != null) {

                // getMethod finds only public methods whose parameter types match exactly, so the
                // target must declare (ADParam, ADContainer) and not supertypes.
                Method method = proxyClass.getMethod(getMethodName("dispatchNativeAd"), ADParam.class, ADContainer.class);
                // The cast unboxes the result; a null return throws inside the try and ends as
                // false.
                return (boolean) method.invoke(proxyInstance, adParam, adContainer);
            }
        } catch (Throwable th) {
        }
        return false;
    }

    public void onClicked(int adId) {
        try {
            if (proxyClass != null) {
                // Clicks are sent through the generic event method with EventType.CLICK as the
                // event code and a null payload.
                Method method = proxyClass.getMethod(getMethodName("eventCallBack"), int.class, int.class, Object.class);
                method.invoke(proxyInstance, adId, EventType.CLICK, null);
            }
        } catch (Throwable th) {
        }
    }

    public Object getNativeDataById(int adId) {
        try {
            if (proxyClass != null) {

                Method method = proxyClass.getMethod(getMethodName("getNativeDataById"), int.class);
                return method.invoke(proxyInstance, adId);
            }
        } catch (Throwable th) {
        }
        return null;
    }

    public void putNativeData(int adId, Object nativeData) {
        try {
            if (proxyClass != null) {

                Method method = proxyClass.getMethod(getMethodName("putNativeData"), int.class, Object.class);
                method.invoke(proxyInstance, adId, nativeData);
            }
        } catch (Throwable th) {
        }
    }

    public void removeNativeData(int adId) {
        try {
            if (proxyClass != null) {
                Method method = proxyClass.getMethod(getMethodName("removeNativeData"), int.class);
                method.invoke(proxyInstance, adId);
            }
        } catch (Throwable th) {
        }
    }

    public void closeNativeAdById(int adId) {
        try {
            if (proxyClass != null) {
                Method method = proxyClass.getMethod(getMethodName("closeNativeAdById"), int.class);
                method.invoke(proxyInstance, adId);
            }
        } catch (Throwable th) {
        }
    }

    public void closeNativeAD(String str) {
        try {
            if (proxyClass != null) {
                Method method = proxyClass.getMethod(getMethodName("closeNativeAD"), String.class);
                method.invoke(proxyInstance, str);
            }
        } catch (Throwable th) {
        }
    }

    public boolean openEmbeddedAd(NativeData nativeData, ADContainer container) {
        try {
            if (proxyClass != null) {

                Method method = proxyClass.getMethod(getMethodName("openEmbeddedAd"), NativeData.class, ADContainer.class);
                return (boolean) method.invoke(proxyInstance, nativeData, container);
            }
        } catch (Throwable th) {
        }
        return false;
    }

    public boolean closeEmbeddedAd(ADParam adParam) {
        try {
            if (proxyClass != null) {
                Method method = proxyClass.getMethod(getMethodName("closeEmbeddedAd"), ADParam.class);
                return (boolean) method.invoke(proxyInstance, adParam);
            }
        } catch (Throwable th) {
        }
        return false;
    }

    public void showNatSplash(NativeData nativeData) {
        try {
            if (proxyClass != null) {
                Method method = proxyClass.getMethod(getMethodName("showNatSplash"), NativeData.class);
                method.invoke(proxyInstance, nativeData);
            }
        } catch (Throwable th) {
        }
    }

    public static class EventType {
        public static final int CLICK = 1;
    }

    /**
     * Asks OBFileUtils for the mapped name of a method on proxyClassName and falls back to the
     * plain name when the lookup gives null or an empty string.
     */
    public String getMethodName(String methodName){
        String methodMappingPath= OBFileUtils.getInstance().getMethodMappingPath(proxyClassName,methodName);
        if(!TextUtils.isEmpty(methodMappingPath)){
            return methodMappingPath;
        }else{
            return methodName;
        }
    }
}
