// Stand-in for the host IDE (not the real one).
package com.intellij.javascript.nodejs.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** The wizard's package chooser: picking a package tells the listeners. */
public class NodePackageField extends JComboBox<NodePackage> {
  private final List<Consumer<NodePackage>> myListeners = new ArrayList<>();

  public void addSelectionListener(Consumer<NodePackage> listener) { myListeners.add(listener); }

  public NodePackage getSelected() { return (NodePackage)getSelectedItem(); }

  /** Picks the package, adding it to the list first when it is not there, as the field does for a package the user locates. */
  public void setSelected(NodePackage nodePackage) {
    if (((DefaultComboBoxModel<NodePackage>)getModel()).getIndexOf(nodePackage) < 0) addItem(nodePackage);
    setSelectedItem(nodePackage);
    myListeners.forEach(listener -> listener.accept(nodePackage));
  }
}
