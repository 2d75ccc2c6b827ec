/*
 * Builds the modal form for extracting a React component: a name field, one radio button per
 * component type and, only when a source element is given, a checkbox and path field for writing
 * the component to a separate file. The last chosen type preselects its radio, and the
 * separate-file choice is read from persistent properties and written back on OK. Listeners on the
 * checkbox and the name field keep the suggested target path in step with the name while the
 * checkbox is ticked. Callers read the outcome through getSelectedName, getSelectedType,
 * isExtractToSeparateFile and getTargetFilePath once the dialog closes.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.react.ReactBundle;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.ui.FormBuilder;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactExtractComponentDialog extends DialogWrapper {
  /**
   * Key of the persisted boolean that remembers whether the separate-file checkbox was ticked; it
   * reads as false when never stored.
   */
  private static final String EXTRACT_TO_SEPARATE_FILE_KEY = "javascript.refactoring.extractComponent.separateFile";

  private final JPanel myPanel;
  private final JTextField myNameField;
  private final Map<ReactExtractComponentHandlerBase.ComponentType, JRadioButton> myButtonMap;
  private final InputValidatorEx myInputValidator;
  /**
   * These four file-related fields are either all set in the context branch of the constructor or
   * all null.
   */
  private final @Nullable JBCheckBox mySeparateFileCheckBox;
  private final @Nullable TextFieldWithBrowseButton myTargetFileField;
  private final @Nullable String mySourceDir;
  private final @Nullable String mySourceExt;

  /**
   * Passes a null context, so the dialog has no separate-file controls.
   */
  public ReactExtractComponentDialog(@Nullable Project project, @NotNull InputValidatorEx inputValidator, @NlsSafe String defaultName) {
    this(project, inputValidator, defaultName, null);
  }

  public ReactExtractComponentDialog(@Nullable Project project, @NotNull InputValidatorEx inputValidator, @NlsSafe String defaultName, @Nullable PsiElement context) {
    super(project);

    setTitle(ReactBundle.message("refactoring.extract.react.component.title"));

    myNameField = new JTextField(defaultName);
    ButtonGroup buttonGroup = new ButtonGroup();

    JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    myInputValidator = inputValidator;
    myButtonMap = new HashMap<>();
    ReactExtractComponentHandlerBase.ComponentType lastComponentType = ReactExtractComponentHandlerBase.getLastComponentType();
    for (ReactExtractComponentHandlerBase.ComponentType componentType : ReactExtractComponentHandlerBase.ComponentType.values()) {
      JRadioButton radio = new JBRadioButton(componentType.getDescription());
      // The ButtonGroup keeps at most one radio selected; the stored last type decides which one
      // starts selected.
      radio.setSelected(componentType == lastComponentType);
      // The mnemonic is the first character of the description, so an empty description would
      // throw StringIndexOutOfBoundsException here.
      radio.setMnemonic(componentType.getDescription().charAt(0));

      typePanel.add(radio);
      buttonGroup.add(radio);
      myButtonMap.put(componentType, radio);
    }

    FormBuilder formBuilder = FormBuilder.createFormBuilder()
      .addLabeledComponent(ReactBundle.message("refactoring.extract.react.component.label.name"), myNameField)
      .addLabeledComponent(ReactBundle.message("refactoring.extract.react.component.label.type"), typePanel);

    // Separate-file controls are built only when the context element lies in a file.
    if (context != null && context.getContainingFile() != null) {
      VirtualFile sourceVFile = context.getContainingFile().getVirtualFile();
      VirtualFile parentDir = sourceVFile != null ? sourceVFile.getParent() : null;
      // A directory needs both the virtual file and its parent; for example /src/App.jsx gives
      // /src here and jsx below.
      mySourceDir = sourceVFile != null && parentDir != null ? parentDir.getPath() : null;
      mySourceExt = sourceVFile != null ? sourceVFile.getExtension() : null;

      // mySourceDir and mySourceExt must already be assigned, because suggestTargetPath reads
      // them.
      String defaultTargetPath = suggestTargetPath(defaultName);

      mySeparateFileCheckBox = new JBCheckBox(
        ReactBundle.message("refactoring.extract.react.component.label.separate.file"),
        PropertiesComponent.getInstance().getBoolean(EXTRACT_TO_SEPARATE_FILE_KEY, false)
      );
      myTargetFileField = new TextFieldWithBrowseButton();
      myTargetFileField.setTextFieldPreferredWidth(70);
      myTargetFileField.setText(defaultTargetPath);

      // The browse button is wired up only when the parent directory is known, and its chooser is
      // rooted there.
      if (parentDir != null) {
        myTargetFileField.addBrowseFolderListener(
          project,
          FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
            .withRoots(parentDir)
            .withTreeRootVisible(true)
        );
      }

      // The path field starts enabled only if the remembered checkbox state is ticked.
      myTargetFileField.setEnabled(mySeparateFileCheckBox.isSelected());

      mySeparateFileCheckBox.addActionListener(e -> {
        myTargetFileField.setEnabled(mySeparateFileCheckBox.isSelected());

        if (mySeparateFileCheckBox.isSelected()) {
          // Ticking the box replaces any hand-typed path with a fresh suggestion.
          myTargetFileField.setText(suggestTargetPath(getSelectedName()));
        }
      });

      myNameField.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          updateTargetPath();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          updateTargetPath();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          updateTargetPath();
        }

        private void updateTargetPath() {
          // Every edit to the name overwrites the path field, but only while the checkbox is
          // ticked.
          if (mySeparateFileCheckBox.isSelected()) {
            myTargetFileField.setText(suggestTargetPath(getSelectedName()));
          }
        }
      });

      formBuilder.addComponent(mySeparateFileCheckBox);
      formBuilder.addLabeledComponent(ReactBundle.message("refactoring.extract.react.component.label.target.file"), myTargetFileField);
    }
    else {
      mySeparateFileCheckBox = null;
      myTargetFileField = null;
      mySourceDir = null;
      mySourceExt = null;
    }

    myPanel = formBuilder.getPanel();

    // init must run after myPanel is assigned, since it calls createCenterPanel, which returns
    // that field.
    init();
  }

  /**
   * Joins directory, name and extension, falling back to tsx when the file has none; for example
   * /src, Header and jsx give /src/Header.jsx. Returns an empty string when there is no directory
   * or the name is empty.
   */
  private @NotNull String suggestTargetPath(@NotNull String componentName) {
    if (mySourceDir == null || componentName.isEmpty()) {
      return "";
    }

    String ext = mySourceExt != null ? mySourceExt : "tsx";
    return mySourceDir + "/" + componentName + "." + ext;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // The trimmed name is checked first, so a name error is reported on the name field before any
    // path check.
    String errorText = myInputValidator.getErrorText(getSelectedName());

    if (errorText != null) {
      return new ValidationInfo(errorText, myNameField);
    }

    if (isExtractToSeparateFile()) {
      String path = getTargetFilePath();
      // A blank path is an error only while the separate-file option is ticked; the message reuses
      // the target-file label text.
      if (path == null || path.isBlank()) {
        return new ValidationInfo(ReactBundle.message("refactoring.extract.react.component.label.target.file"), myTargetFileField);
      }
    }

    return super.doValidate();
  }

  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  @Override
  protected void doOKAction() {
    // Preferences are saved only on OK, after the base class closes the dialog; cancelling leaves
    // them unchanged.
    super.doOKAction();

    ReactExtractComponentHandlerBase.setLastComponentType(getSelectedType());
    if (mySeparateFileCheckBox != null) {
      // Runs only when the dialog was built with a context.
      PropertiesComponent.getInstance().setValue(EXTRACT_TO_SEPARATE_FILE_KEY, mySeparateFileCheckBox.isSelected(), false);
    }
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myPanel;
  }

  public String getSelectedName() {
    // Surrounding whitespace is dropped, so validation and path suggestions see the same trimmed
    // name.
    return myNameField.getText().trim();
  }

  public ReactExtractComponentHandlerBase.ComponentType getSelectedType() {
    // Returns the type whose radio is selected, found by scanning the map.
    for (Map.Entry<ReactExtractComponentHandlerBase.ComponentType, JRadioButton> entry : myButtonMap.entrySet()) {
      JRadioButton radio = entry.getValue();

      if (radio.isSelected()) return entry.getKey();
    }

    assert false;
    return null;
  }

  public boolean isExtractToSeparateFile() {
    // Always false for a dialog built without a context.
    return mySeparateFileCheckBox != null && mySeparateFileCheckBox.isSelected();
  }

  public @Nullable String getTargetFilePath() {
    // Returns null unless the separate-file option is ticked; otherwise returns the field text
    // with surrounding whitespace removed.
    if (myTargetFileField != null && isExtractToSeparateFile()) {
      return myTargetFileField.getText().trim();
    }

    return null;
  }
}
