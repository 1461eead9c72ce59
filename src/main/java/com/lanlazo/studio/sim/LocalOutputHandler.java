/*
 * Output handler for local runs: both output methods discard their data, alert shows a plain
 * message dialog and confirm shows an OK/Cancel dialog.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.stp.strategy.OutputHandler;
import com.lanlazo.stp.strategy.OutputManager;

import javax.swing.JOptionPane;

public class LocalOutputHandler implements OutputHandler {
    
    @Override
    public void output(OutputManager.OutputData output) {
        
    }

    @Override
    public void output(Object output) {
        
    }

    @Override
    public void alert(String msg, String caption, int style) {
        JOptionPane.showMessageDialog(null, msg);
    }

    @Override
    public boolean confirm(String msg, String caption, int style) {
        int n = JOptionPane.showConfirmDialog(null,
                msg, msg, JOptionPane.OK_CANCEL_OPTION);
        // showConfirmDialog returns 0 for OK, so only OK yields true; Cancel or closing the dialog
        // gives false.
        if (n == 0) {
            return true;
        }
        return false;
    }
    
}
