/*
 * Butter Knife view binding for ActivityBlendBGSelection: the constructor fills rvPIP from the
 * given root view and unbind clears it.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import butterknife.internal.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.evsano.piccollage.editor.mirror.R;

public class ActivityBlendBGSelection_ViewBinding implements Unbinder {
   private ActivityBlendBGSelection target;

   public ActivityBlendBGSelection_ViewBinding(ActivityBlendBGSelection target, View source) {
      this.target = target;
      // Throws if R.id.rvPIP is missing or is not a RecyclerView; the string names the field in
      // that error.
      target.rvPIP = Utils.findRequiredViewAsType(source, R.id.rvPIP, "field 'rvPIP'", RecyclerView.class);
   }

   @Override
   public void unbind() {
      ActivityBlendBGSelection target = this.target;
      // A second unbind call throws, since the first set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
      target.rvPIP = null;
   }
}
