/*
 * Lists EqSetting presets as plain text rows built in code, with no layout file. The tapped preset
 * itself, not its index, goes to a SelectEqAdapterListener.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.setting.model.EqSetting;

import java.util.ArrayList;

/**
 * The equalizer presets by name; a tap reports the preset.
 */
public class SelectEqAdapter extends RecyclerView.Adapter<SelectEqAdapter.Holder> {
    private final Context context;
    private final ArrayList<EqSetting> list;
    private final SelectEqAdapterListener selectEqAdapterListener;

    public SelectEqAdapter(Context context, ArrayList<EqSetting> list, SelectEqAdapterListener selectEqAdapterListener) {
        this.context = context;
        this.list = list;
        this.selectEqAdapterListener = selectEqAdapterListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        // Height and left padding go through BaseUtil.genpx; the one-argument setTextSize below
        // takes sp.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtil.genpx(context, 48)));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(BaseUtil.genpx(context, 16), 0, 0, 0);
        tv.setTextSize(16);
        tv.setTextColor(Color.WHITE);
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final EqSetting item = list.get(position);
        ((TextView) holder.itemView).setText(item.name);
        // Set at bind time and capturing this row's item, so a recycled row reports whatever it
        // was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEqAdapterListener.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds nothing but the view: the TextView is the whole row, and bind casts itemView back to
     * it.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
