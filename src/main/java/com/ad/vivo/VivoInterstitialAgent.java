/*
 * Loads and shows Vivo unified interstitial ads, keeping each loaded ad in a SparseArray under its
 * ADParam id. loadAd builds the ad with the activity from CoreManager and attaches a listener that
 * reports ready, show, click, close and failure back to the same ADParam. It stores the ad, then
 * requests a plain or video load depending on the param type. showAd finds the ad by that id, so
 * loadAd must run first for the same id. A close, a load failure or removeAd drops the entry, and
 * a later showAd then reports "-18".
 */
package com.ad.vivo;

import android.text.TextUtils;
import android.util.SparseArray;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class VivoInterstitialAgent {
	/**
	 * Maps ADParam id to its ad; a second put with the same id replaces the earlier ad.
	 */
	private SparseArray<UnifiedVivoInterstitialAd> ads=new SparseArray<UnifiedVivoInterstitialAd>();
	/**
	 * Marks the open as successful, then closed, and forgets the ad; a null param is ignored.
	 */
	public void closeAd(final ADParam adParam){
		if(adParam!=null){
			adParam.openSuccess();
			adParam.setStatusClosed();//记录状态
			ads.remove(adParam.getId());
		}
	}
	public void loadAd(final ADParam adParam){
		final String code=adParam.getCode();
		AdParams.Builder builder = new AdParams.Builder(code);
		final UnifiedVivoInterstitialAd ad=new UnifiedVivoInterstitialAd(CoreManager.getInstance().getActivity(), builder.build(),new UnifiedVivoInterstitialAdListener() {

			@Override
			public void onAdClick() {
				// 广告被点击回调
				LogUtil.i("ad-vv","VivoPlaqueAgent loadIntersitial onAdClick");
				if(adParam!=null) {
					adParam.onClicked();
				}

			}

			@Override
			public void onAdClose() {
				// 广告关闭回调
				LogUtil.i("ad-vv","VivoPlaqueAgent loadIntersitial onAdClose");
				if(adParam!=null) {
					closeAd(adParam);
				}
			}

			@Override
			public void onAdFailed(VivoAdError vivoAdError) {
				// 插屏数据拉取失败的回调
				LogUtil.i("ad-vv","VivoPlaqueAgent loadIntersitial onAdFailed:"+vivoAdError.toString());
				if (adParam!=null){
					// Reports "-20" with Vivo's own error code turned into text and its message,
					// then drops the ad so it cannot be shown.
					adParam.setStatusLoadFail("-20","",""+vivoAdError.getCode(),vivoAdError.getMsg());//记录状态
					ads.remove(adParam.getId());
				}

			}

			@Override
			public void onAdReady() {
				// 插屏数据拉取成功可展示
				LogUtil.i("ad-vv","VivoPlaqueAgent loadIntersitial onAdReady");
				if(adParam!=null){
					adParam.onDataLoaded();
					adParam.setStatusLoadSuccess();
				}

			}

			@Override
			public void onAdShow() {
				// 插屏控件展示给用户的回调
				LogUtil.i("ad-vv","VivoPlaqueAgent loadIntersitial onAdReady");
				if(adParam!=null){
					adParam.onADShow();
				}

			}
		});
		// Video playback events are only logged and change no ADParam status.
		ad.setMediaListener(new MediaListener() {
			@Override
			public void onVideoStart() {
				LogUtil.d("ad-vv", "VivoPlaqueAgentopenIntersitial onVideoStart");

			}

			@Override
			public void onVideoPlay() {
				LogUtil.d("ad-vv", "VivoPlaqueAgentopenIntersitial onVideoPlay");

			}

			@Override
			public void onVideoPause() {
				LogUtil.d("ad-vv", "VivoPlaqueAgentopenIntersitial onVideoPause");
			}

			@Override
			public void onVideoCompletion() {
				LogUtil.d("ad-vv", "VivoPlaqueAgentopenIntersitial onVideoCompletion");
			}

			@Override
			public void onVideoError(VivoAdError vivoAdError) {
				LogUtil.d("ad-vv", "VivoPlaqueAgentopenIntersitial onVideoError code:"+vivoAdError.getCode()+" msg:"+vivoAdError.getMsg());
			}

			@Override
			public void onVideoCached() {
				LogUtil.d("ad-vv", "VivoPlaqueAgentopenIntersitial onVideoCached");
			}
		});
		// The ad is stored before the load request, so a failure callback's remove has an entry to
		// drop.
		ads.put(adParam.getId(),ad);
		// Any type other than "plaque" takes the video path, so showAd must see the same type that
		// loadAd saw.
		if(TextUtils.equals(adParam.getType(), "plaque")){
			ad.loadAd();
		}else {
			ad.loadVideoAd();
		}
	}
	public void showAd(final ADParam adParam, final ADContainer adContainer){
		LogUtil.d("ad-vv", "VivoPlaqueAgentopenIntersitial .paramId=" + adParam.getId());
		UnifiedVivoInterstitialAd interstitial =  ads.get(adParam.getId());
		if (interstitial!=null){
			if(TextUtils.equals(adParam.getType(), "plaque")){
				interstitial.showAd();
			}else {
				// Only the video path needs the container's activity.
				interstitial.showVideoAd(adContainer.getActivity());
			}
		}else {
			if(adParam!=null) {
				// No stored ad means this id was never loaded, or its load failed, or it was
				// closed or removed.
				adParam.openFail("-18","UnifiedVivoInterstitialAd is null","","");
			}
		}
	}
	/**
	 * Drops the ad without changing the param's status, unlike closeAd.
	 */
	public void removeAd(final ADParam adParam){
		if(adParam!=null){
			ads.remove(adParam.getId());
		}
	}
}
