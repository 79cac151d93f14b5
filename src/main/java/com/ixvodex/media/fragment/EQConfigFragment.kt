/*
 * Shows an equalizer screen whose controls edit the stored sound settings and push them live to a
 * playback service. onViewCreated first sets each control from the saved values. It then attaches
 * listeners that turn control positions back into signed values, save them through setting or the
 * selected EqSetting, and call mService only while eqEnable is true. The preset spinner loads a
 * preset's seven band levels into the vertical bars, and bandListener sends all seven bands
 * together whenever one moves. The switch flips eqEnable, then either replays the saved values to
 * the service or sends zeros, and enables or disables every control to match.
 */
package com.ixvodex.media.fragment

import android.os.Bundle
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast

import com.ixvodex.media.ext.Croller
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Setting
import com.ixvodex.media.view.VerticalSeekBar
import com.musicplayer.mp3player.playermusic.R

/**
 * setting and mService are not declared in this class and are dereferenced with !! throughout, so
 * both must be set before onViewCreated runs and before any listener fires.
 */
class EQConfigFragment : BaseFragment() {
    /**
     * Filled from EqSetting.getInstance before the spinner adapter is built; spinner positions
     * index straight into it, so its order is the order shown in the spinner.
     */
    lateinit var eqSettings: ArrayList<EqSetting>

    /**
     * The preset picked in the spinner; bandListener writes each band edit into this object, so it
     * must be non-null before a band bar moves.
     */
    var currentEqSetting: EqSetting? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_eqconfig, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val swt = view.findViewById<Switch>(R.id.eqSwitch)
        swt.isChecked = setting!!.eqEnable

        // These thirteen controls start enabled only when the equalizer is on; the switch listener
        // toggles the same set, so a control added here must be added there too.
        view.findViewById<VerticalSeekBar>(R.id.eq60).isEnabled = setting!!.eqEnable
        view.findViewById<VerticalSeekBar>(R.id.eq150).isEnabled = setting!!.eqEnable
        view.findViewById<VerticalSeekBar>(R.id.eq400).isEnabled = setting!!.eqEnable
        view.findViewById<VerticalSeekBar>(R.id.eq1k).isEnabled = setting!!.eqEnable
        view.findViewById<VerticalSeekBar>(R.id.eq3k).isEnabled = setting!!.eqEnable
        view.findViewById<VerticalSeekBar>(R.id.eq8k).isEnabled = setting!!.eqEnable
        view.findViewById<VerticalSeekBar>(R.id.eq16k).isEnabled = setting!!.eqEnable
        view.findViewById<Spinner>(R.id.preset).isEnabled = setting!!.eqEnable
        view.findViewById<SeekBar>(R.id.trebleRange).isEnabled = setting!!.eqEnable
        view.findViewById<Croller>(R.id.trebleGain).isEnabled = setting!!.eqEnable
        view.findViewById<SeekBar>(R.id.bassRange).isEnabled = setting!!.eqEnable
        view.findViewById<Croller>(R.id.bassGain).isEnabled = setting!!.eqEnable
        view.findViewById<SeekBar>(R.id.boostLeftRight).isEnabled = setting!!.eqEnable

        // Stored values are signed offsets while bars start at 0, so stored range is shifted by 5
        // and gain by 10: a stored treble gain of -3 shows as progress 7, a stored bass range of
        // -5 as progress 0.
        view.findViewById<SeekBar>(R.id.trebleRange).progress = Setting.getInstance(null).trebleRange + 5
        view.findViewById<Croller>(R.id.trebleGain).progress = Setting.getInstance(null).trebleGain + 10
        view.findViewById<SeekBar>(R.id.bassRange).progress = Setting.getInstance(null).bassRange + 5
        view.findViewById<Croller>(R.id.bassGain).progress = Setting.getInstance(null).bassGain + 10

        view.findViewById<SeekBar>(R.id.bassRange).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Reads the bar back through getView() instead of using the progress argument, so
                // the fragment's view must still exist; the saved range is progress minus 5.
                setting!!.setBassRange(getView()!!.findViewById<SeekBar>(R.id.bassRange).progress - 5)

                if (setting!!.eqEnable) {
                    val bassGain = getView()!!.findViewById<Croller>(R.id.bassGain).progress - 10
                    // Bass range grows in steps of 20 from 20: progress 0 gives 20, progress 5
                    // gives 120. Gain is the dial's progress minus 10, so progress 14 sends 4.0.
                    val bassRange = 20 + getView()!!.findViewById<SeekBar>(R.id.bassRange).progress * 20
                    mService!!.updateBass(bassRange.toDouble(), bassGain.toDouble())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        view.findViewById<Croller>(R.id.bassGain).setOnProgressChangedListener(object : Croller.onProgressChangedListener {
            override fun onProgressChanged(progress: Int) {
                if (getView()!!.findViewById<Croller>(R.id.bassGain) == null) {
                    return
                }
                // The gain is saved even when the equalizer is off; only the service call waits
                // for eqEnable.
                setting!!.setBassGain(getView()!!.findViewById<Croller>(R.id.bassGain).progress - 10)
                if (setting!!.eqEnable) {
                    val bassGain = getView()!!.findViewById<Croller>(R.id.bassGain).progress - 10
                    val bassRange = 20 + getView()!!.findViewById<SeekBar>(R.id.bassRange).progress * 20
                    mService!!.updateBass(bassRange.toDouble(), bassGain.toDouble())
                }
            }

            // Croller calls onDisable; here it only shows a short toast with the
            // bass_booster_turn_on text.
            override fun onDisable() {
                Toast.makeText(context, resources.getString(R.string.bass_booster_turn_on), Toast.LENGTH_SHORT).show()
            }
        })
        view.findViewById<SeekBar>(R.id.trebleRange).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setting!!.setTrebleRange(getView()!!.findViewById<SeekBar>(R.id.trebleRange).progress - 5)
                if (setting!!.eqEnable) {
                    val trebleGain = getView()!!.findViewById<Croller>(R.id.trebleGain).progress - 10
                    // Treble range steps by 400 from 18000: progress 0 gives 18000, progress 5
                    // gives 20000; the saved value is progress minus 5.
                    val trebleRange = 18000 + 400 * getView()!!.findViewById<SeekBar>(R.id.trebleRange).progress
                    mService!!.updateTreble(trebleRange.toDouble(), trebleGain.toDouble())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        view.findViewById<Croller>(R.id.trebleGain).setOnProgressChangedListener(object : Croller.onProgressChangedListener {
            override fun onProgressChanged(progress: Int) {
                if (getView()!!.findViewById<Croller>(R.id.trebleGain) == null) {
                    return
                }
                // Same order as the bass dial: save first, then send only while enabled.
                setting!!.setTrebleGain(getView()!!.findViewById<Croller>(R.id.trebleGain).progress - 10)
                if (setting!!.eqEnable) {
                    val trebleGain = getView()!!.findViewById<Croller>(R.id.trebleGain).progress - 10
                    val trebleRange = 18000 + 400 * getView()!!.findViewById<SeekBar>(R.id.trebleRange).progress
                    mService!!.updateTreble(trebleRange.toDouble(), trebleGain.toDouble())
                }
            }

            override fun onDisable() {
                // Shows the same string as the bass dial's onDisable.
                Toast.makeText(context, resources.getString(R.string.bass_booster_turn_on), Toast.LENGTH_SHORT).show()
            }
        })
        view.findViewById<SeekBar>(R.id.boostLeftRight).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Balance is never written to setting and is only sent while eqEnable is true;
                // turning the switch off sends no balance reset.
                if (setting!!.eqEnable) {
                    // Progress 10 is the centre; the louder side stays at 1.0, the other is scaled down
                    val p = progress.toDouble()
                    // Progress 5 gives percent 15, so left = 5 / 15 ≈ 0.33 and right = 1.0; progress 15
                    // gives left = 1.0 and right ≈ 0.33. At 0 or 20 one side drops to 0.
                    val percent = 20 - p
                    val left = if (progress == 10) 1.0 else if (p > percent) 1.0 else (p / percent)
                    val right = if (progress == 10) 1.0 else if (p < percent) 1.0 else (percent / p)
                    // The right factor is passed as the first argument and the left as the second.
                    mService!!.updateLeftRight(right, left)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // Loaded before the adapter is built, because the adapter's labels and onItemSelected both
        // read this list.
        eqSettings = EqSetting.getInstance(null)

        // Labels are the preset names in list order, so spinner position n maps to eqSettings[n].
        view.findViewById<Spinner>(R.id.preset).adapter = ArrayAdapter(
                activity, R.layout.center_text_spinner, eqSettings.map {it.name})

        view.findViewById<Spinner>(R.id.preset).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                currentEqSetting = eqSettings[position]
                // Saved band levels are signed; adding 10 maps them to bar progress, so a level of
                // -4.0 becomes progress 6, and toInt drops any fractional part.
                getView()?.findViewById<VerticalSeekBar>(R.id.eq60)!!.progress = eqSettings[position].eq60.toInt() + 10
                getView()?.findViewById<VerticalSeekBar>(R.id.eq150)!!.progress = eqSettings[position].eq150.toInt() + 10
                getView()?.findViewById<VerticalSeekBar>(R.id.eq400)!!.progress = eqSettings[position].eq400.toInt() + 10
                getView()?.findViewById<VerticalSeekBar>(R.id.eq1k)!!.progress = eqSettings[position].eq1k.toInt() + 10
                getView()?.findViewById<VerticalSeekBar>(R.id.eq3k)!!.progress = eqSettings[position].eq3k.toInt() + 10
                getView()?.findViewById<VerticalSeekBar>(R.id.eq8k)!!.progress = eqSettings[position].eq8k.toInt() + 10
                getView()?.findViewById<VerticalSeekBar>(R.id.eq16k)!!.progress = eqSettings[position].eq16k.toInt() + 10
                // Stores the preset's id, while the initial selection and the switch listener read
                // eqPreset back as a list position, so a preset's id and its index in the list
                // must agree.
                setting!!.setEqPreset(currentEqSetting!!.id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Restores the saved preset; the spinner reports it through onItemSelected, which fills
        // the band bars and sets currentEqSetting.
        view.findViewById<Spinner>(R.id.preset).setSelection(setting!!.eqPreset.toInt())

        // One shared listener serves all seven bars and tells them apart by object identity.
        view.findViewById<VerticalSeekBar>(R.id.eq60).setOnSeekBarChangeListener(bandListener)
        view.findViewById<VerticalSeekBar>(R.id.eq150).setOnSeekBarChangeListener(bandListener)
        view.findViewById<VerticalSeekBar>(R.id.eq400).setOnSeekBarChangeListener(bandListener)
        view.findViewById<VerticalSeekBar>(R.id.eq1k).setOnSeekBarChangeListener(bandListener)
        view.findViewById<VerticalSeekBar>(R.id.eq3k).setOnSeekBarChangeListener(bandListener)
        view.findViewById<VerticalSeekBar>(R.id.eq8k).setOnSeekBarChangeListener(bandListener)
        view.findViewById<VerticalSeekBar>(R.id.eq16k).setOnSeekBarChangeListener(bandListener)
        view.findViewById<Switch>(R.id.eqSwitch).setOnCheckedChangeListener({ buttonView, isChecked ->
            setting!!.eqEnable = isChecked
            if (setting!!.eqEnable) {
                // On enable, saved values are replayed instead of reading the controls. Band
                // levels come from the saved preset, and treble and bass use their listeners'
                // formulas on stored values, so a stored treble range of 0 gives 18000 + 5 * 400 =
                // 20000. Gains are stored already offset, so they are sent unchanged.
                val eq = EqSetting.getInstance(null)[setting!!.eqPreset.toInt()]
                mService!!.updateEQ(eq.eq60, eq.eq150, eq.eq400, eq.eq1k, eq.eq3k, eq.eq8k, eq.eq16k)
                val trebleGain = Setting.getInstance(null).trebleGain
                val trebleRange = 18000 + (Setting.getInstance(null).trebleRange + 5) * 400
                mService!!.updateTreble(trebleRange.toDouble(), trebleGain.toDouble())
                val bassGain = Setting.getInstance(null).bassGain
                val bassRange = 20 + (Setting.getInstance(null).bassRange + 5) * 20
                mService!!.updateBass(bassRange.toDouble(), bassGain.toDouble())
            } else {
                // Off sends zeros for all bands, bass and treble but leaves the saved settings
                // untouched, so switching back on restores them.
                mService!!.updateEQ(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
                mService!!.updateBass(0.0, 0.0)
                mService!!.updateTreble(0.0, 0.0)
            }

            // Enables or disables the same thirteen controls that onViewCreated set from eqEnable.
            getView()?.findViewById<VerticalSeekBar>(R.id.eq60)!!.isEnabled = isChecked
            getView()?.findViewById<VerticalSeekBar>(R.id.eq150)!!.isEnabled = isChecked
            getView()?.findViewById<VerticalSeekBar>(R.id.eq400)!!.isEnabled = isChecked
            getView()?.findViewById<VerticalSeekBar>(R.id.eq1k)!!.isEnabled = isChecked
            getView()?.findViewById<VerticalSeekBar>(R.id.eq3k)!!.isEnabled = isChecked
            getView()?.findViewById<VerticalSeekBar>(R.id.eq8k)!!.isEnabled = isChecked
            getView()?.findViewById<VerticalSeekBar>(R.id.eq16k)!!.isEnabled = isChecked
            getView()?.findViewById<Spinner>(R.id.preset)!!.isEnabled = isChecked
            getView()?.findViewById<SeekBar>(R.id.trebleRange)!!.isEnabled = isChecked
            getView()?.findViewById<Croller>(R.id.trebleGain)!!.isEnabled = isChecked
            getView()?.findViewById<SeekBar>(R.id.bassRange)!!.isEnabled = isChecked
            getView()?.findViewById<Croller>(R.id.bassGain)!!.isEnabled = isChecked
            getView()?.findViewById<SeekBar>(R.id.boostLeftRight)!!.isEnabled = isChecked
        })
    }


    /**
     * Every bar change sends the full set of seven bands, each as progress minus 10, so progress
     * 13 on the 1k bar sends 3.0 in the fourth position.
     */
    private val bandListener = object : SeekBar.OnSeekBarChangeListener {
        override
        fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            try {
                if (setting!!.eqEnable) {
                    mService!!.updateEQ(
                        (view!!.findViewById<VerticalSeekBar>(R.id.eq60).progress - 10).toDouble(),
                        (view!!.findViewById<VerticalSeekBar>(R.id.eq150).progress - 10).toDouble(),
                        (view!!.findViewById<VerticalSeekBar>(R.id.eq400).progress - 10).toDouble(),
                        (view!!.findViewById<VerticalSeekBar>(R.id.eq1k).progress - 10).toDouble(),
                        (view!!.findViewById<VerticalSeekBar>(R.id.eq3k).progress - 10).toDouble(),
                        (view!!.findViewById<VerticalSeekBar>(R.id.eq8k).progress - 10).toDouble(),
                        (view!!.findViewById<VerticalSeekBar>(R.id.eq16k).progress - 10).toDouble()
                    )
                }

                // After sending, only the bar that moved is saved into currentEqSetting, matched
                // by identity against each bar found in the view; this save happens whether or not
                // the equalizer is on.
                if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq60)) {
                    currentEqSetting!!.setEq60((view!!.findViewById<VerticalSeekBar>(R.id.eq60).progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq150)) {
                    currentEqSetting!!.setEq150((view!!.findViewById<VerticalSeekBar>(R.id.eq150).progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq400)) {
                    currentEqSetting!!.setEq400((view!!.findViewById<VerticalSeekBar>(R.id.eq400).progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq1k)) {
                    currentEqSetting!!.setEq1k((view!!.findViewById<VerticalSeekBar>(R.id.eq1k).progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq3k)) {
                    currentEqSetting!!.setEq3k((view!!.findViewById<VerticalSeekBar>(R.id.eq3k).progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq8k)) {
                    currentEqSetting!!.setEq8k((view!!.findViewById<VerticalSeekBar>(R.id.eq8k).progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq16k)) {
                    currentEqSetting!!.setEq16k((view!!.findViewById<VerticalSeekBar>(R.id.eq16k).progress - 10).toDouble())
                }

            } catch (e: RemoteException) {
                // Only a RemoteException from the service call is caught and printed; any other
                // exception leaves the listener.
                e.printStackTrace()
            }
        }

        override
        fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override
        fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }

    companion object {
        /**
         * Returns a fragment with an empty argument bundle; nothing in this class reads from it.
         */
        fun newInstance(): EQConfigFragment {
            val fragment = EQConfigFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
