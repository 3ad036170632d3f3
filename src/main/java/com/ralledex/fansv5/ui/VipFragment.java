package com.ralledex.fansv5.ui;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_vip)
public class VipFragment extends Fragment {

    @ViewById(R.id.drawer)
    ImageView mDrawerIcon;

    @Click(R.id.drawer)
    void openDrawer() {
        MainActivity main = (MainActivity) getActivity();
        main.mDrawer.toggleMenu(true);
    }

    @Pref
    MyPrefs_ mPrefs;

    @Override
    public void onResume() {
        super.onResume();
        updateDrawIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(! hidden) {
            updateDrawIcon();
        }
    }

    void updateDrawIcon() {
        int unread = mPrefs.unreadMsgCount().get();
        int unreadSystem = mPrefs.unreadSystemMsgCount().get();
        if(unread > 0 || unreadSystem > 0) {
            mDrawerIcon.setImageResource(R.drawable.btn_drawer_unread);
        } else {
            mDrawerIcon.setImageResource(R.drawable.btn_drawer);
        }
    }
}
