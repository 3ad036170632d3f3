/*
 * Wires the phone registration screen onto PhoneRegisterFragment. During onCreate it briefly
 * installs its own notifier, so that init_ registers this fragment as a view-change listener and
 * sets up mPrefs and mApp. Once the view exists, onViewChanged looks up the fields and buttons,
 * attaches the click handlers and calls init(). The SMS-code, send-result and registration
 * callbacks are re-posted to the main thread, while register runs the parent's register on a
 * background executor. New instances come from builder(), which hands the builder's arguments to
 * the fragment.
 */
package com.ralledex.fansv5.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledex.fansv5.MyApplication_;
import com.ralledex.fansv5.MyPrefs_;
import com.ralledex.fansv5.R;
import com.ralledex.fansv5.message.response.RegisterResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneRegisterFragment_
    extends PhoneRegisterFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance alone and collects the listeners registered while it is the current
     * notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread whatever
     * thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one, so init_'s
        // registration lands on this fragment's notifier; the old one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // contentView_ stays null until onCreateView runs, so earlier lookups return null rather
        // than throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; fragment_phone_register is inflated only when the parent returns
        // null, and attachToRoot is false so the host, not this method, adds it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_phone_register, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new MyPrefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MyApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only now that contentView_ is set, so the lookups there can find the
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhoneRegisterFragment_.FragmentBuilder_ builder() {
        return new PhoneRegisterFragment_.FragmentBuilder_();
    }

    /**
     * A missing id leaves its field null, and the null checks then skip attaching that listener;
     * init() is called last so it sees every field already assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mBtnSendVerificationCode = ((TextView) hasViews.findViewById(R.id.btnSendVerificationCode));
        mBtnConfirm = ((TextView) hasViews.findViewById(R.id.btnConfirm));
        mEditConfirmPassword = ((EditText) hasViews.findViewById(R.id.editConfirmPassword));
        mEditAccount = ((EditText) hasViews.findViewById(R.id.editAccount));
        mEditPassword = ((EditText) hasViews.findViewById(R.id.editPassword));
        mEditVerificationCode = ((EditText) hasViews.findViewById(R.id.editVerificationCode));
        if (mBtnSendVerificationCode != null) {
            mBtnSendVerificationCode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhoneRegisterFragment_.this.sendConfirmCode();
                }

            });
        }
        if (mBtnConfirm != null) {
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PhoneRegisterFragment_.this.onRegister();
                }

            });
        }
        init();
    }

    @Override
    public void onGetVerificationSms(final String verificationCode) {
        // The post always defers the parent's handling to a later main-thread turn, even when
        // called on the main thread, so these callbacks may be invoked from worker threads.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PhoneRegisterFragment_.super.onGetVerificationSms(verificationCode);
            }

        }
        );
    }

    @Override
    public void onSendVerificationCodeResult(final boolean succ) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PhoneRegisterFragment_.super.onSendVerificationCodeResult(succ);
            }

        }
        );
    }

    @Override
    public void onRegisterSuccess(final RegisterResponse resp, final String account, final String password) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PhoneRegisterFragment_.super.onRegisterSuccess(resp, account, password);
            }

        }
        );
    }

    @Override
    public void onRegisterFail(final String err) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PhoneRegisterFragment_.super.onRegisterFail(err);
            }

        }
        );
    }

    @Override
    public void register(final String userName, final String password, final String verifyCode) {
        // The task is queued with zero delay and this method returns at once, before the parent's
        // register has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PhoneRegisterFragment_.super.register(userName, password, verifyCode);
                } catch (Throwable e) {
                    // Without this, a throwable from the parent's register would end inside the
                    // executor task; it is passed to the default uncaught-exception handler
                    // instead.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PhoneRegisterFragment_.FragmentBuilder_, PhoneRegisterFragment>
    {


        @Override
        public PhoneRegisterFragment build() {
            PhoneRegisterFragment_ fragment_ = new PhoneRegisterFragment_();
            // args holds whatever the builder collected, and it is set before the fragment is
            // returned so getArguments sees it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
