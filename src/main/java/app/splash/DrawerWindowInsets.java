package app.splash;

import viewsupport.ActivityShell;
import viewsupport.InsetsCompat;
import viewsupport.InsetsHolder;

import widgets.InsetsListener;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import callbacks.ResultCallback;

import checks.Preconditions;

import random.RandomSource;

import requests.Dispatcher;
import requests.PermissionResultCallback;
import requests.Request;

import values.UnitValue;

public final class DrawerWindowInsets implements Dismissable, InsetsListener, ActivityShell, PermissionResultCallback, ResultCallback {
    public final int mode;

    public DrawerWindowInsets(int i) {
        this.mode = i;
    }

    @Override
    public void finish(Dispatcher dispatcher, Request request) {
        switch (this.mode) {
            case 5:
                dispatcher.onRequestStart(request);
                return;
            case 6:
                dispatcher.onRequestEnd(request);
                return;
            case 7:
                dispatcher.onRequestCancel(request);
                return;
            case 8:
                dispatcher.onPause();
                return;
            default:
                dispatcher.onResume();
                return;
        }
    }

    @Override
    public Object invoke(Object obj) {
        switch (this.mode) {
            case 10:
                Preconditions.checkNotNullParameter(obj, "it");
                // random value of at least 65536
                return RandomSource.DEFAULT.getRandom().nextInt(2147418112) + 65536;
            default:
                ((Boolean) obj).getClass();
                return UnitValue.INSTANCE;
        }
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    public InsetsHolder applyInsets(View view, InsetsHolder insets) {
        DrawerLayout drawerLayout = (DrawerLayout) view;
        InsetsCompat impl = insets.impl;
        boolean z = impl.getSystemWindowInsets().top > 0;
        drawerLayout.E = insets;
        drawerLayout.F = z;
        drawerLayout.setWillNotDraw(!z && drawerLayout.getBackground() == null);
        drawerLayout.requestLayout();
        return impl.toHolder();
    }
}
