/*
 * ExtraCardDialog with its title and description text swapped for the double-reward strings;
 * layout, ad and styling are inherited.
 */
package org.cocos2dx.lua.dialog;

import android.content.Context;

import scratch.lucky.money.free.real.big.win.R;

public class DoubleRewardDialog extends ExtraCardDialog {

    public DoubleRewardDialog(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getTitle() {
        return getContext().getString(R.string.double_reward_title);
    }

    @Override
    protected CharSequence getDesc() {
        return getContext().getString(R.string.double_reward_desc);
    }
}
