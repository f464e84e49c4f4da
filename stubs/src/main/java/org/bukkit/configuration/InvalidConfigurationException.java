// Paper server stand-in (stubs/, see README): a configuration file that cannot be parsed.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

  public InvalidConfigurationException(String message) {
    super(message);
  }
}
