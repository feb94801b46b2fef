/*
 * Shows the names of the given SignKey objects in a one-column table, lets the user pick one key
 * to sign a document, and can open the selected key's certificate. The constructor stores the
 * list, key level and document description, then builds the layout through init. showWindow fills
 * the table, preselects the first row and shows the dialog. Row i of the table stands for signList
 * element i, so both selection handling and the OK button look keys up by row index. After
 * closing, getChoosedKey returns the picked key, or null after Cancel or a title-bar close.
 */
package ru.priretec.courier.deploy.nalog.dialog;

import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import ru.priretec.core.Log;

public class ChooseKeyDialog extends StateableJDlg implements
		ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 4456454950656926991L;
	
	protected JButton buttonOk;
	protected JButton buttonCancel;
	protected JButton buttonViewSertificate;
	private DefaultTableModel tableModel;
	public JTable jTable;
	public static final int WIDTH = 500;
	public static final int HEIGHT = 250;
	protected List<SignKey> signList;
	/**
	 * Tracks the key of the single selected row; OK confirms it, while Cancel and window closing
	 * reset it to null so callers can read null as no choice.
	 */
	protected SignKey choosedKey;
	protected String keyLevel;
	protected String docDescription;
	
	public ChooseKeyDialog( Window parent, 
				List<SignKey> signList, 
				String keyLevel, 
				String docDesc )
		throws HeadlessException {
		
		super( parent, "Выбор ключа", true );
		
		this.signList= signList;
		this.keyLevel= keyLevel;
		this.docDescription= docDesc;
		
		this.init();
	}

	public void init() {

        this.addWindowListener( new WindowsListener() );
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        
        GridBagConstraints cgc = new GridBagConstraints();
        cgc.anchor= GridBagConstraints.WEST;
        cgc.weightx= 1.0D;
        cgc.gridwidth= GridBagConstraints.REMAINDER;
        JPanel jPanel = new JPanel( new GridBagLayout() );
        JPanel button_panel= new JPanel();
        jPanel.setBorder( new EmptyBorder( 10, 10, 10, 10 ) );
        buttonOk= new JButton( "ОК" );
        buttonCancel= new JButton( "Отмена" );
        buttonViewSertificate= new JButton( "Просмотреть сертификат" );
        buttonOk.addActionListener( this );
        buttonCancel.addActionListener( this );
        buttonViewSertificate.addActionListener( this );
        this.tableModel= new DefaultTableModel( 0, 1 );
        tableModel.setColumnIdentifiers(
        		new String[]{ "Список доступных ключей типа " + this.keyLevel } );
        
        jTable= new JTable( tableModel );
        ListSelectionModel lsm= jTable.getSelectionModel();
        // Selection changes go to valueChanged, which keeps choosedKey and the enabled state of OK
        // and the certificate button in step with the table.
        lsm.addListSelectionListener( this );
        this.actionPerformed( new ActionEvent( buttonOk, 1, "" ) );
        this.actionPerformed( new ActionEvent( buttonCancel, 1, "" ) );
        this.actionPerformed( new ActionEvent( buttonViewSertificate, 1, "" ) );
        button_panel.add( "West", buttonOk );
        button_panel.add( "West", buttonCancel );
        button_panel.add( "West", buttonViewSertificate );

        int v= ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        
        int h= ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
        
        JScrollPane jsp= new JScrollPane( jTable, v, h );
        
        TitledBorder titleBorder=
        	new TitledBorder(
        		new EtchedBorder( EtchedBorder.LOWERED ),
        		" " +
        		"Выберите ключ для подписи " +
        		"документа \"" + this.docDescription + "\" " +"");

        jsp.setBorder( titleBorder );
        getContentPane().add( "North", jPanel );
        getContentPane().add( "Center", jsp );
        getContentPane().add( "South", button_panel );
        // Centres on the screen using the fixed size, e.g. a 1920x1080 screen gives (960-250,
        // 540-125) = (710, 415); showWindow later moves it relative to the parent.
        this.setSize( ChooseKeyDialog.WIDTH, ChooseKeyDialog.HEIGHT );
        this.setLocation( 
        	(screenSize.width / 2) - (ChooseKeyDialog.WIDTH/2), 
        	(screenSize.height / 2) - (ChooseKeyDialog.HEIGHT/2) );
        // Both buttons stay disabled until valueChanged sees exactly one selected row.
        this.buttonOk.setEnabled( false );
        this.buttonViewSertificate.setEnabled( false );
	
	}
	
	/**
	 * Fills the table, positions over the parent and, for a non-empty list, selects row 0 so OK
	 * starts enabled; setVisible comes last so the dialog appears already populated.
	 */
	public void showWindow(){
		this.setValues( signList );
		this.setLocationRelativeTo( super.getParent() );
		//Set first available row as selected
		if( signList.size() > 0 )
			jTable.setRowSelectionInterval( 0, 0 );
		
		this.setVisible( true );
	}

	public SignKey getChoosedKey(){
		return this.choosedKey;
	}
	
	/**
	 * Dispatches on the event source; only the certificate button needs a current choice, and OK
	 * re-reads the table selection instead of relying on choosedKey.
	 */
	public void actionPerformed(ActionEvent event) {
		
        if( buttonViewSertificate.equals( event.getSource() ) && this.getChoosedKey() != null )
			this.viewCert( this.getChoosedKey() );
		
		if( buttonOk.equals( event.getSource() ) ){
			int[] index= jTable.getSelectedRows();
			// OK does nothing unless exactly one row is selected, e.g. with two rows selected the
			// dialog stays open.
			if( index.length != 1 )
				return;
			
			this.choosedKey= this.signList.get( index[ 0 ] );
			this.closeWindow();
		}
		
		if( buttonCancel.equals(event.getSource() ) ){
			this.choosedKey= null;
			this.closeWindow();
		}

	}
	
	/**
	 * Appends one row per key in list order, so row index equals list index; a null list leaves
	 * the table empty, and each call adds to rows already present.
	 */
	private void setValues( List<SignKey> listSigns ){
		if( listSigns == null )
			return;
		
		final int n= listSigns.size();
		for( int i= 0; i < n; i++ ){
			final String signName= listSigns.get( i ).getName();
			this.tableModel.addRow( new Object[]{ signName } );
		}

	}

	/**
	 * Any count other than one, including zero after a deselect, disables both buttons; with one
	 * selected row the matching list element becomes choosedKey.
	 */
	public void valueChanged( ListSelectionEvent event ){
		int rowCount= jTable.getSelectedRowCount();
		if( rowCount != 1 ){
			this.buttonOk.setEnabled( false );
			this.buttonViewSertificate.setEnabled( false );
		} else {
			int[] index= jTable.getSelectedRows();
			this.choosedKey= this.signList.get( index[ 0 ] );
			this.buttonOk.setEnabled( true );
			this.buttonViewSertificate.setEnabled( true );
		}
	}

	public void closeWindow() {
			setVisible( false );
			dispose();
	}

	private class WindowsListener implements WindowListener{
		public void windowIconified( WindowEvent e ){ }
		public void windowDeiconified( WindowEvent e ){ }
		public void windowActivated( WindowEvent e ){ }
		public void windowDeactivated( WindowEvent e ){ }
		public void windowOpened(WindowEvent e){ }
		public void windowClosed(WindowEvent e){ }
		/**
		 * A title-bar close counts as no choice, the same as Cancel.
		 */
		public void windowClosing( WindowEvent e ){ choosedKey= null; }
	}	
	
	/**
	 * If fetching the certificate or casting it to MSCertificate throws, the error goes to a
	 * message box and cert stays null, so no view opens; failures raised by the view dialog itself
	 * are only logged.
	 */
	private void viewCert( SignKey key ){
		MSCertificate cert = null;
		try{
	    	try{
	    		cert =  (MSCertificate)key.getCertificate();
	    	}catch( Exception e ){
	    		MsgBox.showErrorMessage( e.toString(), e );
	    	}
	    	if( cert !=null )
	    		cert.showViewDialog();
		} catch( Exception ex ){
			Log.error( "Ошибка при открытии диалога свойств сертификата", ex );
		}
	}
	
}
