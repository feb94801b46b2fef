/*
 * Shows import-error text in a read-only, scrollable text area inside a modal warning option
 * dialog. The dialog is parented to the progress indicator's component. showYesNo reports whether
 * the user chose to continue; showYes only asks for acknowledgement and returns false.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ShowMessage {
    
    public IProgressIndicator ip;
    
    /**
     * Fixed preferred size in pixels for the scroll pane, so long error text scrolls instead of
     * enlarging the dialog.
     */
    public static final int WIDTH = 350;
    public static final int HEIGHT = 150;
    
    
    public ShowMessage(IProgressIndicator ip) {
        this.ip = ip;
    }
    
    public boolean showYesNo(String error){
          Object[] options = {"Продолжить", "Отменить"};
          JTextArea jTextArea = new JTextArea(error);
          jTextArea.setEditable(false);
          JScrollPane jScrollPane = new JScrollPane(jTextArea);
          jScrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
          int n = JOptionPane.showOptionDialog(ip.getParentComponent(),
                                               jScrollPane,
                                               "Ошибки импорта",
                                               JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.WARNING_MESSAGE,
                                               null,
                                               options,
                                               options[0]);
          // showOptionDialog returns the index of the chosen option: 0 ("Продолжить") gives true,
          // while 1 ("Отменить") or closing the window (-1) gives false.
          if (n==0) return true; else return false;
      }
    
    
    public boolean showYes(String error){
          Object[] options = {"ОК"};
          JTextArea jTextArea = new JTextArea(error);
          jTextArea.setEditable(false);
          JScrollPane jScrollPane = new JScrollPane(jTextArea);
          jScrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
          JOptionPane.showOptionDialog(ip.getParentComponent(),
                                               jScrollPane,
                                               "Ошибки импорта",
                                               JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.WARNING_MESSAGE,
                                               null,
                                               options,
                                               options[0]);
          // Returns false however the dialog is closed.
          return false;
      }
}
