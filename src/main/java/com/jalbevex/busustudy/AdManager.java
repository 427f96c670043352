/*
 * Wraps the Google Mobile Ads SDK for MainActivity: it places one banner in a given RelativeLayout
 * and keeps an interstitial ad preloaded. The constructor chooses real or test mode. In test mode
 * it registers a test device with MobileAds, and both loaders use fixed unit id strings instead of
 * the string resources. Each show, or failed show, of an interstitial clears the held ad and
 * starts a new load. If no ad is ready, showInterstitial sets pendingShow so the load callback
 * shows the ad as soon as it arrives. Most methods catch and print exceptions, but loadBanner lets
 * them propagate.
 */
package com.jalbevex.busustudy;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

/**
 * AdMob 배너 광고와 전면 광고를 관리하는 클래스.
 * */
public class AdManager {

	/**
	 * Holds the same object as context, typed as MainActivity because interstitial show and
	 * runOnUiThread need an Activity.
	 */
	private MainActivity activity;

	private Context context;
	private AdView bannerView;
	private boolean useRealAds;
	public boolean adEnabled;
	public boolean autoShowEnabled;
	public boolean showFailDetail;
	public boolean debugMode;
	public GameUtils.ActionTask bannerListener;
	public GameUtils.ActionTask fullScreenListener;
	public GameUtils.ActionTask interstitialListener;
	private InterstitialAd interstitialAd;
	/**
	 * Set by showInterstitial when no ad is held, and cleared once a loaded ad is shown; a failed
	 * load leaves it set, so the next successful load shows its ad.
	 */
	private boolean pendingShow;
	private RelativeLayout container;
	private final String testDeviceId = "6A9DAB49721E25B20AC882ED9B28F442";
	/**
	 * Changed only by hideBanner and showBanner; removeBanner leaves it as it was.
	 */
	private boolean bannerHidden;

	public AdManager(MainActivity activity, RelativeLayout container, boolean testMode) {
		try {
			this.activity = activity;
			this.context = activity;
			this.container = container;
			// testMode true means useRealAds false, which selects the fixed unit ids in both
			// loaders.
			this.useRealAds = !testMode;
			if (!this.useRealAds) {
				List<String> testDevices = Arrays.asList(testDeviceId);
				RequestConfiguration config = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
				MobileAds.setRequestConfiguration(config);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	public void pauseBanner() {
		try {
			if (bannerView != null) {
				bannerView.pause();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resumeBanner() {
		try {
			if (bannerView != null) {
				bannerView.resume();	
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public void destroyBanner() {
		try {
			if (bannerView != null) {
				bannerView.destroy();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Builds a new AdView on every call and replaces the stored reference, so an earlier banner is
	 * no longer paused, resumed or destroyed by this class; offset is the vertical position within
	 * the container.
	 */
	public void loadBanner(float offset) throws Exception {		
		bannerView = new AdView(context);
		bannerView.setAdSize(AdSize.BANNER);
		if (this.useRealAds)
			bannerView.setAdUnitId(context.getResources().getString(R.string.admbi));
		else
			bannerView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
		bannerView.setY(offset);

		// Each override only calls super, so banner load failures and clicks change no state here.
		bannerView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);

			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();			
			}
			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}
			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		bannerView.loadAd(adRequest);	
		// The banner is attached immediately, before its ad has finished loading.
		container.addView(bannerView);	
	}


	public boolean isBannerHidden() {
		return bannerHidden;
	}

	/**
	 * Detaches the banner but keeps bannerView, so showBanner can attach the same view again.
	 */
	public void hideBanner() {
		try {
			if (container != null && bannerView != null) {
				container.removeView(bannerView);
				bannerHidden = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	public void showBanner() {
		try {
			if (container != null && bannerView != null) {
				// Adding a view that already has a parent throws; the catch absorbs that, and
				// bannerHidden stays unchanged.
				container.addView(bannerView);
				bannerHidden = false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Detaches the banner and clears its children, but neither destroys it nor clears bannerView.
	 */
	public void removeBanner() {
		try {
			if (bannerView != null && container != null) {
				container.removeView(bannerView);			
				bannerView.removeAllViews();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loading is asynchronous: the result arrives later in onAdLoaded or onAdFailedToLoad, not
	 * when this method returns.
	 */
	public void loadInterstitial() {
		try {			
			String unitId;
			if (this.useRealAds)
				unitId = context.getResources().getString(R.string.admfi);
			else
				unitId = "ca-app-pub-3940256099942544/1033173712";
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(context, unitId, adRequest,
					new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd ad) {
					try {
						interstitialAd = ad;
						if (interstitialAd != null) {
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									// Called when fullscreen content failed to show.
									// The broken ad is dropped and a new one loaded, as after a shown one.
									interstitialAd = null;
									// Starts a fresh load so that a later showInterstitial finds
									// an ad ready.
									loadInterstitial();
									GameState s = GameState.getInstance();
									// With showFailDetail set, the dialog adds an English line
									// under the Korean text.
									if (showFailDetail) {
										s.showMessage(
												"광고 표시 실패\n(Ad failed to show)"
												);
									}
									else
										s.showMessage("광고 표시 실패");
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Called when fullscreen content is shown.
									// The reference is cleared so the same ad is not shown twice.
									interstitialAd = null;
									// Clears pendingShow in case this show came from a direct call
									// rather than from the pending path.
									pendingShow = false;
									loadInterstitial();
								}

								@Override
								public void onAdDismissedFullScreenContent() {
									// Called when fullscreen content is dismissed.
									super.onAdDismissedFullScreenContent();
								}


								@Override
								public void onAdImpression() {
									// Called when an impression is recorded for an ad.
									super.onAdImpression();
								}
							});
							// This is the deferred half of showInterstitial: the ad that just
							// finished loading is shown right away.
							if (pendingShow) {
								//화면에 표시하려고 하였으나, 아직 광고가 로드되지 않았다면
								//바로 화면에 표시한다.
								pendingShow = false;
								interstitialAd.show(activity);
							}								
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					// Handle the error
					try {
						// The SDK error message goes straight into a dialog through GameState, so
						// GameState's context must already be set.
						GameState.getInstance().showMessage(loadAdError.getMessage());
						interstitialAd = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	

	public void showInterstitial() {
		//강제로 광고 화면을 표시해야 함
		try {
			// Both branches run on the UI thread, so pendingShow and interstitialAd are read and
			// written there rather than on the caller's thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (interstitialAd != null) {						
						interstitialAd.show(activity);
					}
					else {
						//광고가 미리 로드되지 않았다면 로드 시도
						//로드되는 순간 화면에 표시하기 위해 pendingShow를 true로 설정						
						pendingShow = true;
						loadInterstitial();
					}
				}
			});	                
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
	}	
}
