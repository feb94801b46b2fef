/*
 * Maps integer document-state codes to the status icons shown for documents, loading every image
 * once in the constructor. getIcons hands back that same map on every call, so all callers share
 * one set of icon objects. Several codes share an image path: three codes use the same path, two
 * others use another, and one code has a path of its own.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.mns.doc.MNSDocState;
import com.priretec.ui.UITools;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class DocIconHolderMNS implements IDocIconHolder {
    /**
     * The map is public and is itself what getIcons returns, so any change a caller makes to it is
     * seen by every later caller.
     */
    public Map<Integer, Icon> docsState = new HashMap<Integer, Icon>();
    
///////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
///////////////////////////////////////////////////////////////////////////////

    public DocIconHolderMNS() {
        // код состояния документа -> значок состояния
        docsState.put(MNSDocState.GOT_ANSWER, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png")); //$NON-NLS-1$
        // A code with no entry here gets null from the map's get, so it has no icon.
        docsState.put(MNSDocState.APPLICATION_ACCEPTED, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png")); //$NON-NLS-1$
        docsState.put(MNSDocState.APPLICATION_ABONDON, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png")); //$NON-NLS-1$
        docsState.put(MNSDocState.APPLICATION_MISMATCH, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_uu.png")); //$NON-NLS-1$
        docsState.put(MNSDocState.TAX_ORDER_ACCEPTED, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_ok.png")); //$NON-NLS-1$
        docsState.put(MNSDocState.TAX_ORDER_REJECTED, UITools.loadImageIcon("com/priretec/courier/image/state/state_sent_eod_error.png")); //$NON-NLS-1$
    }

    @Override
    public Map<Integer, Icon> getIcons() {
        return docsState;
    }

}
