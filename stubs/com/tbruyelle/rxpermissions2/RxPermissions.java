// Stands in for RxPermissions 2 (com.tbruyelle.rxpermissions2): on subscription asks Android for the
// permissions not yet granted (through a headless fragment) and emits whether all are granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            for (String p : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) return Observable.just(true);
            FragmentManager fm = activity.getFragmentManager();
            Asker asker = (Asker) fm.findFragmentByTag(TAG);
            if (asker == null) {
                asker = new Asker();
                fm.beginTransaction().add(asker, TAG).commitNowAllowingStateLoss();
            }
            return asker.ask(permissions);
        });
    }

    /** Headless (platform) fragment that receives the answers of the permission requests. */
    public static class Asker extends Fragment {
        /**
         * Pending answers live only in this instance, and unlike the library's fragment it is not
         * retained, so if Android recreates it the earlier subjects never get an answer.
         */
        private final Map<Integer, PublishSubject<Boolean>> pending = new HashMap<>();
        private int nextCode = 1;

        Observable<Boolean> ask(String[] permissions) {
            PublishSubject<Boolean> answer = PublishSubject.create();
            int code = nextCode++;
            pending.put(code, answer);
            requestPermissions(permissions, code);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> answer = pending.remove(requestCode);
            if (answer == null) return;
            boolean granted = grantResults.length == permissions.length;
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
