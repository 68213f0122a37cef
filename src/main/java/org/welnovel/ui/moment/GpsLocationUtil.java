/*
 * Gets one location fix and passes it to a LocationCallback. Callers take the shared instance and
 * call requestLocation with a callback, and may call stopListening to cancel an update that is
 * still pending. requestLocation picks a provider. When a last-known location exists it delivers
 * that at once; otherwise it registers locationListener for one update. locationListener forwards
 * the fix to the callback stored by the most recent requestLocation call. locationManager is
 * fetched lazily and cleared by stopListening, so the next request fetches it again.
 */
package org.welnovel.ui.moment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.appspot.apprtc.LogUtil;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocationHelper;

public class GpsLocationUtil {
   private static final String TAG = "GpsLocationUtil";
   private LocationManager locationManager;
   /**
    * Each requestLocation call overwrites this, so an update still pending is delivered to the
    * latest callback only.
    */
   private LocationCallback listener;

   public interface LocationCallback {
      void onLocationReceived(Location location);

      void onLocationFailed();
   }

   private LocationListener locationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
         if (location != null && listener != null) {
            listener.onLocationReceived(location);
         }
      }

      @Override
      public void onStatusChanged(String s, int i, Bundle bundle) {
      }

      @Override
      public void onProviderEnabled(String s) {
      }

      @Override
      public void onProviderDisabled(String s) {
         // Disabling the provider only logs; the callback gets no failure here.
         FileLog.o("nearbylocation : onProviderDisabled");
      }
   };
   private static GpsLocationUtil instance = null;

   /**
    * SingletonHolder creates the instance when its class is first loaded, and this method caches
    * that reference in instance.
    */
   public static GpsLocationUtil getInstance() {
      if (instance == null) {
         instance = SingletonHolder.INSTANCE;
      }
      return instance;
   }

   private GpsLocationUtil() {
   }

   public void stopListening() {
      if (locationManager != null) {
         locationManager.removeUpdates(locationListener);
         // Clearing the manager makes the next requestLocation fetch it again from the application
         // context.
         locationManager = null;
      }
   }

   public void requestLocation(LocationCallback listener) {
      this.listener = listener;
      if (locationManager == null) {
         locationManager = (LocationManager) ApplicationLoader.appContext.getSystemService(Context.LOCATION_SERVICE);
      }
      String bestProvider = null;
      boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      if (gps_enabled) {
         bestProvider = LocationManager.GPS_PROVIDER;
      }
      // 网络定位可用时优先使用网络定位
      boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      // This check runs after the GPS one, so when both providers are enabled the network provider
      // wins.
      if (network_enabled) {
         bestProvider = LocationManager.NETWORK_PROVIDER;
      }

      LogUtil.log("nearbylocation : bestProvider=", bestProvider);
      if (bestProvider != null) {
         // A cached location is delivered at once, and no listener is registered in that case.
         Location location =  LocationHelper.getLastKnownLocation();
         if (location != null && this.listener != null) {
            this.listener.onLocationReceived(location);
         } else {
            // A null Looper makes the update arrive on the calling thread's looper, so callers
            // need one. The platform also requires a granted location permission here.
            locationManager.requestSingleUpdate(bestProvider, locationListener, null);
         }
      } else {
         // With neither provider enabled, the failure is reported at once.
         this.listener.onLocationFailed();
      }
   }

   private static class SingletonHolder {
      public static final GpsLocationUtil INSTANCE = new GpsLocationUtil();
   }
}
