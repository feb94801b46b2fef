/*
 * Shows the text of a StringBuilder as a read-only report in a scrolling text area with a single
 * OK button. The constructor restores the saved window state under the "Import.InfoDlg" key,
 * enlarges the window to at least the default size, centres it and builds the content. Pressing OK
 * saves the state under the same key and disposes the window.
 */
package ru.priretec.courier.deploy.nalog.dialog;

import com.priretec.courier.app.Session;
import com.priretec.ui.StateableJDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InfoDialog extends StateableJDlg {
			public static final int DEFAULT_WIDTH = 400;
			public static final int DEFAULT_HEIGHT = 300;
			
			private final JPanel southPanel = new JPanel();
			private final JPanel buttonPane = new JPanel();
			private final JButton okButton = new JButton( "OK" );
			
			private StringBuilder sb;				
			
			public InfoDialog( Window parent, StringBuilder sb ) {
				super( parent, "Отчет по ошибкам проверки документа", true );
				this.sb = sb;
				
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Dimension screenSize = toolkit.getScreenSize();
				
				setTitle( "Отчет по ошибкам" );
				
				restoreState( Session.getSession().getStateHolder(), "Import.InfoDlg" );
		
				// If either side is below the default, both are reset, e.g. a restored 600x200
				// becomes 400x300.
				if( ( getSize().getWidth() < InfoDialog.DEFAULT_WIDTH ) ||
						( getSize().getHeight() < InfoDialog.DEFAULT_HEIGHT ) ){
					setSize( InfoDialog.DEFAULT_WIDTH, InfoDialog.DEFAULT_HEIGHT );
				}
		
				// Centres using the final size, e.g. 400x300 on a 1920x1080 screen gives (760,
				// 390).
				int x = ( screenSize.width - getWidth() ) / 2;
				int y = ( screenSize.height - getHeight() ) / 2;
				
				setLocation( x, y );
				
				JTextArea textArea = new JTextArea( 15, 40 );
				textArea.append( sb.toString() );
				textArea.setEditable( false );
				// Putting the caret at 0 shows the start of the report rather than wherever
				// appending left the caret.
				textArea.setCaretPosition( 0 );
				
				JScrollPane scrollPane = new JScrollPane( textArea );
				getContentPane().add( scrollPane, BorderLayout.CENTER );
				
				okButton.addActionListener( new ActionListener() {
				  public void actionPerformed( ActionEvent evt ) {
				    	okButtonActionPerformed();
				  }
				}  );
				
				buttonPane.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
				buttonPane.setLayout( new FlowLayout( FlowLayout.CENTER ) );
				buttonPane.add( okButton );
				okButton.setAlignmentX( JPanel.CENTER_ALIGNMENT );
				
				Container contentPane = getContentPane();
				contentPane.add( scrollPane, BorderLayout.CENTER );
				contentPane.add( buttonPane, BorderLayout.PAGE_END );		
			}
			
		    private void okButtonActionPerformed() {
		    	saveState( Session.getSession().getStateHolder(), "Import.InfoDlg" );
		    	dispose();
		    }
		
	}
