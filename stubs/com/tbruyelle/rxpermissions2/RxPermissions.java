// Stands in for RxPermissions 2 (com.tbruyelle.rxpermissions2): on subscription asks Android for the
// permissions not yet granted (through a headless fragment) and emits whether all are granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            for (String p : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) return Observable.just(true);
            FragmentManager fm = activity.getSupportFragmentManager();
            Asker asker = (Asker) fm.findFragmentByTag(TAG);
            if (asker == null) {
                asker = new Asker();
                fm.beginTransaction().add(asker, TAG).commitNowAllowingStateLoss();
            }
            return asker.ask(permissions);
        });
    }

    /** Headless fragment that receives the answers of the permission requests. */
    public static class Asker extends Fragment {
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
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PublishSubject<Boolean> answer = pending.remove(requestCode);
            if (answer == null) return;
            boolean granted = grantResults.length == permissions.length;
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
