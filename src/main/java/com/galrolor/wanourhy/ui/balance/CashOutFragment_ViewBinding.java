/*
 * Butter Knife binder for CashOutFragment. The constructor looks up recy_cash_out in the given
 * view and stores it in recyCashOut, and unbind clears that field again.
 */
package com.galrolor.wanourhy.ui.balance;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrolor.wanourhy.R;

public class CashOutFragment_ViewBinding implements Unbinder {
  private CashOutFragment target;

  public CashOutFragment_ViewBinding(CashOutFragment target, View source) {
    this.target = target;

    target.recyCashOut = Utils.findRequiredViewAsType(source, R.id.recy_cash_out, "field 'recyCashOut'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CashOutFragment target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyCashOut = null;
  }
}
