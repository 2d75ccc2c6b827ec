// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.boilerplate;

import com.intellij.execution.filters.Filter;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.Module;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import java.util.ArrayList;
import java.util.List;

/** A project made by running an npm package's generator in the project folder. */
public abstract class NpmPackageProjectGenerator extends WebProjectTemplate<NpmPackageProjectGenerator.Settings> {
  public static class Settings extends UserDataHolderBase {
    public NodePackage myPackage;
  }

  protected abstract String packageName();
  protected abstract String presentablePackageName();
  protected List<NpxPackageDescriptor.NpxCommand> getNpxCommands() { return List.of(); }
  protected List<String> packageNames() { return List.of(packageName()); }
  protected abstract String[] generatorArgs(Project project, VirtualFile dir, Settings settings);
  protected abstract Filter[] filters(Project project, VirtualFile baseDir);
  protected abstract void customizeModule(VirtualFile baseDir, ContentEntry entry);
  protected void configureProject(Project project, VirtualFile baseDir) {}
  protected boolean generateInTemp() { return false; }

  /** The script that runs the package's generator; by default its bin script. */
  protected String executable(NodePackage pkg) { return pkg.getSystemDependentPath() + "/bin/" + packageName() + ".js"; }

  /** What the host does on Create: runs the generator (here the command is recorded, not run), then sets up the module. */
  public List<String> generateProject(Project project, VirtualFile baseDir, Settings settings) {
    List<String> command = new ArrayList<>(List.of("node", executable(settings.myPackage)));
    command.addAll(List.of(generatorArgs(project, baseDir, settings)));
    customizeModule(baseDir, new ContentEntry(new ModifiableRootModel(new Module(project))));
    configureProject(project, baseDir);
    return command;
  }

  public class NpmPackageGeneratorPeer implements ProjectGeneratorPeer<Settings> {
    protected final NodePackageField packageField = new NodePackageField();

    public NpmPackageGeneratorPeer() {
      // Each package is listed at a fixed global path with no version, unlike the host IDE, which
      // resolves the packages through the selected Node interpreter.
      for (String name : packageNames()) packageField.addItem(new NodePackage("/usr/lib/node_modules/" + name, name, null));
    }

    protected void addExtraFields(SettingsStep settingsStep) {}

    @Override
    public void buildUI(SettingsStep settingsStep) {
      settingsStep.addSettingsField(presentablePackageName(), packageField);
      addExtraFields(settingsStep);
    }

    @Override
    public Settings getSettings() {
      Settings settings = new Settings();
      settings.myPackage = packageField.getSelected();
      return settings;
    }
  }
}
