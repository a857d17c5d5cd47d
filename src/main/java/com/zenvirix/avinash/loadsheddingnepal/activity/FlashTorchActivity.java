/*
 * Shows a single full-screen button and keeps no flash state of its own. It reads and flips the
 * static switch in FlashlightWidgetReceiver, so this screen and the widget bulb share one flash
 * state. The label and colours are redrawn from whatever state the switch reports after each call.
 */
package com.zenvirix.avinash.loadsheddingnepal.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.widget.FlashlightWidgetReceiver;

/**
 * Torch screen: the flash goes on when it opens, its button switches it, and leaving turns it off.
 */
public class FlashTorchActivity extends Activity {
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button = new Button(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTorch();
            }
        });
        setContentView(button);
        // If the flash is already lit, as from the widget bulb, toggling here would turn it off,
        // so only the button is drawn.
        if (FlashlightWidgetReceiver.isOn()) {
            showState(true);
        } else {
            switchTorch();
        }
    }

    private void switchTorch() {
        // toggle returns the state after switching. That is false when no camera could be opened,
        // so the button then offers to turn the torch on.
        showState(FlashlightWidgetReceiver.toggle());
    }

    private void showState(boolean on) {
        button.setText(on ? R.string.torch_off : R.string.torch_on);
        button.setBackgroundResource(on ? R.color.fab_normal : R.color.Charcoal);
        button.setTextColor(on ? Color.BLACK : Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked first because toggle on an unlit flash would open the camera and light it.
        if (FlashlightWidgetReceiver.isOn()) {
            FlashlightWidgetReceiver.toggle();
        }
    }
}
