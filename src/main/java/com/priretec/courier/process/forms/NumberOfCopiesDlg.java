/*
 * Modal or modeless dialog that asks for a copy count from 1 to 999. OK stores the entered value
 * in numOfCopies, or 0 if the field is empty, and hides the dialog. Cancel stores 0 and hides it.
 * Closing the window disposes it and leaves numOfCopies unchanged. Callers show the dialog and
 * then read getNumOfCopies; 0 means no valid count was chosen.
 */
package com.priretec.courier.process.forms;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

/**
*Класс окна ввода числа копий
*/
public class NumberOfCopiesDlg extends JDialog{
	/**
	 * Starts at 0 and is set only by the OK and Cancel buttons.
	 */
	public int numOfCopies;
	
	/**
	 * Создание окна ввода числа копий
	 */
	public NumberOfCopiesDlg(Dialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}
	
	public NumberOfCopiesDlg(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * Shared by both constructors; builds the layout and the button handlers.
	 */
	public void initComponents(){
		setTitle("Копирование документа");
		setResizable(false);
		setBounds(100, 100, 256, 128);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		Toolkit t = Toolkit.getDefaultToolkit();
		Dimension d=t.getScreenSize();
		// Size is set by setBounds first, because centering uses the current width and height;
		// example: a 1920-wide screen gives x = (1920 - 256) / 2 = 832.
		int dx = this.getWidth();
		int dy = this.getHeight();
		int x = (d.width - dx) / 2;
		int y = (d.height - dy) / 2;
		this.setLocation(x,y);
		setIconImage(t.getImage("\\com\\comita\\courier\\image\\import\\ccje.gif"));
		
		// Same effect as DISPOSE_ON_CLOSE; numOfCopies keeps its last value.
		this.addWindowListener
			(
					new WindowAdapter() 
					{
						@Override
						public void windowClosing(WindowEvent e) 
						{
							dispose();
						}
					}
			);
		
		JPanel panel = new JPanel();
		this.getContentPane().add(panel, BorderLayout.NORTH);

		JLabel lblNewLabel = new JLabel("Количество копий: ");
		panel.add(lblNewLabel);
		
		DecimalFormat	df = new DecimalFormat("###");
		// Maps empty text to null and null or -1 to empty text, so the field can be left blank
		// instead of holding a number.
		NumberFormatter nf = new NumberFormatter(df)
		{
			@Override public String valueToString(Object iv) throws ParseException
			{
				if (iv == null || ((Integer) iv).intValue() == -1) return "";
				return super.valueToString(iv);
			}
			@Override public Object stringToValue(String text) throws ParseException
			{
				if ("".equals(text) == true) return null;
				return super.stringToValue(text);
			}
			
		};
		// With invalid edits refused, keystrokes that give a non-number or a value outside 1..999
		// are rejected; committing on each valid edit keeps getValue current without pressing
		// Enter.
		nf.setMinimum(1);
		nf.setMaximum(999);
		nf.setValueClass(Integer.class);
		nf.setAllowsInvalid(false);
		nf.setCommitsOnValidEdit(true);
		JFormattedTextField formattedTextField = new JFormattedTextField(nf);
		formattedTextField.setToolTipText("Введите количество копий");
		formattedTextField.setColumns(4);
		panel.add(formattedTextField);

		JPanel panel_1 = new JPanel();
		this.getContentPane().add(panel_1, BorderLayout.SOUTH);

		JButton okButton = new JButton("    ОК    ");
		
		okButton.addActionListener
		(
				new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						// An empty field has a null value and gives 0, the same result as Cancel.
						numOfCopies = (formattedTextField.getValue() == null ? 0 : ((Integer) formattedTextField.getValue()).intValue());
						// Hides instead of disposing, so the caller can still read numOfCopies
						// once a modal setVisible returns.
						NumberOfCopiesDlg.this.setVisible(false);
					}
				}
		);
		
		panel_1.add(okButton);

		JButton cancelButton = new JButton("Отмена");
		cancelButton.addActionListener
		(
				new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						numOfCopies = 0;
						NumberOfCopiesDlg.this.setVisible(false);
					}
				}
		);
		panel_1.add(cancelButton);

		JPanel panel_2 = new JPanel();
		this.getContentPane().add(panel_2, BorderLayout.CENTER);

		JLabel lblNewLabel_1 = new JLabel("Введите число от 1 до 999");
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
		panel_2.add(lblNewLabel_1);
	}
	
	public int getNumOfCopies(){
		return numOfCopies;
	}
}
