/*
 * Shows a modal, screen-sized dialog with a JPG preview found under the Print folder and named
 * after the document's first attachment, plus buttons to open that attachment in an external
 * viewer or to leave. The constructor exports the first attachment to a file. For a signed,
 * read-only document it copies that file into TMP under the working directory and flags the copy
 * for deletion. After construction, show builds and opens the dialog. The exit button, any
 * unrecognised command and the window's close box all go through close, which removes the copy and
 * disposes the dialog.
 */
package com.priretec.courier.view.attach.menu;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.awt.ImagePanel;
import com.priretec.util.Executor;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectBMPView {
  /**
   * Supplies the component whose owner window becomes the dialog's parent in show.
   */
  private IActionAccess acc;
  public JDialog dlg;
  /**
   * The path handed to the external viewer; when isCopyFile is true it is the TMP copy that close
   * deletes.
   */
  private File file;
  private boolean isCopyFile;
  /**
   * MessageFormat pattern whose {0} is replaced by the quoted absolute path of file, giving a
   * command that runs cstart1.bat from the working directory.
   */
  public static final String ATTR_RUN = "\"" + System.getProperty("user.dir") + File.separator + "cstart1.bat \" \"{0}\"";
  private String bmp_file;

  public SelectBMPView(IActionAccess acc, Doc doc) throws Exception {
    this.acc = acc;
    // Only the first attachment is read, so the document is expected to carry at least one.
    File attach_file = ((DocAttach) doc.getContent().getAttachList().get(0)).getData().exportToFile();
    String nameAttach = ((DocAttach) doc.getContent().getAttachList().get(0)).getData().getTextParam(AttachParams.FileName);
    // Example: FileName "report.xml" gives Print/report.xml.jpg, a relative path given to
    // ImagePanel in show.
    bmp_file = "Print" + File.separator + nameAttach+".jpg";
    isCopyFile = false;
    // For signed read-only documents the viewer gets a separate copy under TMP, so the exported
    // file itself is not handed out.
    if (doc.isSigned() && doc.isReadOnly()) {
      transferFile(attach_file, new File(System.getProperty("user.dir") + File.separator + "TMP", attach_file.getName()));
      file = new File(System.getProperty("user.dir") + File.separator + "TMP", attach_file.getName());
      isCopyFile = true;

    } else file = attach_file;
  }

  public void show() {
    Window parent = UITools.getComponentOwner(acc.getParentComponent());
    // The owner is cast to Frame, otherwise to Dialog; the dialog is modal, so setVisible at the
    // end of show blocks until close disposes it.
    if (parent instanceof Frame)
      dlg = new JDialog((Frame) parent, "Выбор формы просмотра", true);
    else
      dlg = new JDialog((Dialog) parent, "Выбор формы просмотра", true);

    dlg.addWindowListener(new WindowsListener());
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weightx = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    JPanel button_panel = new JPanel();
    JButton buttonShowFile = new JButton("Просмотреть файл");
    JButton buttonShow = new JButton("Распечатать документ");
    JButton buttonNo = new JButton("Выход");

    // All three buttons share one listener type that tells them apart by action command, which for
    // a JButton defaults to its label text.
    buttonShowFile.addActionListener(new ExitAction());
    buttonShow.addActionListener(new ExitAction());
    buttonNo.addActionListener(new ExitAction());


    // JPanel's default FlowLayout ignores the "West" name, so the buttons simply line up in the
    // order added.
    button_panel.add("West", buttonShowFile);
    button_panel.add("West", buttonShow);
    button_panel.add("West", buttonNo);

    int v = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    int h = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    ImagePanel ir = new ImagePanel(bmp_file);
    JScrollPane jsp = new JScrollPane(ir, v, h);

    dlg.getContentPane().add("North", button_panel);
    dlg.getContentPane().add("Center", jsp);
    dlg.pack();

    // setSize after pack replaces the packed size with the full screen size.
    dlg.setSize(screenSize);
    dlg.setVisible(true);
  }

  /**
   * Deletes any existing target, creates it empty, then copies the whole source through a channel
   * transfer from offset 0 to the source size.
   */
  private void transferFile(File currentFile, File endfile) throws Exception {
    FileChannel in = null;
    FileChannel out = null;

    if (endfile.exists())
      endfile.delete();
    endfile.createNewFile();

    try {
      try {
        in = new FileInputStream(currentFile).getChannel();
        out = new FileOutputStream(endfile).getChannel();
        in.transferTo(0, in.size(), out);
      }
      finally {
        // The nested finally closes the output channel even when closing the input channel throws.
        try {
          if (in != null)
            in.close();
        } finally {
          if (out != null)
            out.close();
        }
      }

    } catch (IOException e) {
      // The trace goes to standard output and the exception is rethrown, so the constructor fails.
      e.printStackTrace(System.out);
      throw e;
    }
  }

  private class ExitAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Matches label text, so renaming a button also needs the matching string here.
      if(e.getActionCommand().equals("Просмотреть файл")) {
        try {
          new Executor(System.out, System.err).exec(MessageFormat.format(ATTR_RUN, file.getAbsolutePath()));
        } catch (Exception e1) {
          // Launch failures are logged instead of propagated, and the dialog stays open.
          CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e1, true);
        }
      } else if(e.getActionCommand().equals("Распечатать документ")) {

      } else if(e.getActionCommand().equals("Выход")) {
        close();
      } else {
        close();
      }
    }
  }

  private void close() {
    // Only a TMP copy is deleted; a file not copied is left in place.
    if (isCopyFile)
      file.delete();
    dlg.setVisible(false);
    dlg.dispose();
  }

  private class WindowsListener implements WindowListener {

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
      // Closing via the window frame runs the same cleanup as the exit button.
      close();
    }
  }
}
