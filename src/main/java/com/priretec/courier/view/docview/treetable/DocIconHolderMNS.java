package com.priretec.courier.view.docview.treetable;

import com.priretec.ui.UITools;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Supplies the state-code-to-icon table for document rows. Several codes share one image, and a
 * code with no entry has no icon here.
 */
public class DocIconHolderMNS implements IDocIconHolder {
    public Map<Integer, Icon> docsState = new HashMap<Integer, Icon>();
    
///////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
///////////////////////////////////////////////////////////////////////////////

    public DocIconHolderMNS() {
        // код состояния документа -> значок состояния
        docsState.put(4009, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png")); //$NON-NLS-1$
        docsState.put(4011, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png")); //$NON-NLS-1$
        docsState.put(4012, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png")); //$NON-NLS-1$
        docsState.put(4013, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_uu.png")); //$NON-NLS-1$
        docsState.put(4014, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png")); //$NON-NLS-1$
        docsState.put(4015, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png")); //$NON-NLS-1$
    }

    /**
     * Returns the field itself rather than a copy, so any change a caller makes is seen by every
     * later caller.
     */
    @Override
    public Map<Integer, Icon> getIcons() {
        return docsState;
    }

}
