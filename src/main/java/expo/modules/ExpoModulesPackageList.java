package expo.modules;

import expo.modules.kotlin.modules.Module;
import java.util.Arrays;
import java.util.List;

// The app's Expo module list, in the form of Expo's generated autolinking file.
public class ExpoModulesPackageList {
  public static List<Class<? extends Module>> getModulesList() {
    return Arrays.<Class<? extends Module>>asList(
      com.taltelio.typemic.keyboard.TypeMicKeyboardModule.class
    );
  }
}
