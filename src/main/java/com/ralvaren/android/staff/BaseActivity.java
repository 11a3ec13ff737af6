package com.ralvaren.android.staff;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Binds the @BindView fields of the subclass once its layout is set.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
