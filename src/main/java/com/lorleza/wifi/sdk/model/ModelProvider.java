/*
 * Builds the shared ModelDispatcher from the PluginModelImpl and NoopPluginModel singletons. Both
 * singletons are fetched on every call, though the dispatcher keeps only the pair from its first
 * construction.
 */
package com.lorleza.wifi.sdk.model;

import com.lorleza.wifi.sdk.model.impl.PluginModelImpl;
import com.lorleza.wifi.sdk.model.noop.NoopPluginModel;

public final class ModelProvider {
  public ModelProvider() {
  }

  public static ModelDispatcher getInstance() {
    PluginModelImpl primary = PluginModelImpl.getInstance();
    NoopPluginModel secondary = NoopPluginModel.getInstance();
    ModelDispatcher instance = ModelDispatcher.getInstance(primary, secondary);

    return instance;
  }
}
