// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A modal dialog: its window is built only when shown, so a dialog can be used headless. */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private String myTitle = "";
  private JComponent myCenterPanel;
  private int myExitCode = CANCEL_EXIT_CODE;
  private JDialog myWindow;

  protected DialogWrapper(Project project) {}

  protected void setTitle(String title) { myTitle = title; }

  protected void init() { myCenterPanel = createCenterPanel(); }

  protected abstract JComponent createCenterPanel();

  public JComponent getContentPanel() { return myCenterPanel; }

  protected ValidationInfo doValidate() { return null; }

  protected void doOKAction() { close(OK_EXIT_CODE); }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myWindow != null) myWindow.dispose();
  }

  public boolean isOK() { return myExitCode == OK_EXIT_CODE; }

  /** What the OK button does: a validation error keeps the dialog open and is returned; else the dialog closes. */
  public ValidationInfo clickOk() {
    ValidationInfo info = doValidate();
    if (info == null) doOKAction();
    return info;
  }

  public boolean showAndGet() {
    myWindow = new JDialog((java.awt.Frame)null, myTitle, true);
    JLabel error = new JLabel(" ");
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(e -> {
      ValidationInfo info = clickOk();
      if (info != null) error.setText(info.message);
    });
    cancel.addActionListener(e -> close(CANCEL_EXIT_CODE));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(error);
    buttons.add(ok);
    buttons.add(cancel);
    myWindow.getContentPane().add(myCenterPanel, BorderLayout.CENTER);
    myWindow.getContentPane().add(buttons, BorderLayout.SOUTH);
    myWindow.pack();
    myWindow.setVisible(true);
    return isOK();
  }
}
