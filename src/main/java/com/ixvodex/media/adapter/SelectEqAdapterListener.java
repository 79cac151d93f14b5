/*
 * Receives the equalizer preset whose row in SelectEqAdapter was tapped.
 */
package com.ixvodex.media.adapter;

import com.ixvodex.media.setting.model.EqSetting;

public interface SelectEqAdapterListener {
    void onClick(EqSetting item);
}
