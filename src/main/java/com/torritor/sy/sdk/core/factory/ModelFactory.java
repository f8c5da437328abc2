package com.torritor.sy.sdk.core.factory;

/**
 * 功能模型接口的标记：SdkFactory 暴露的各功能接口都继承它，
 * 工厂通过 @SyRegisterIntercept(ModelFactory.class) 先处理这些调用。
 */
public interface ModelFactory {
}
