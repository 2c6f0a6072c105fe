/*
 * Fills the shared plugin registry from classes found when a bundle is scanned. addBundle returns
 * a type scanner handler that instantiates each IPluginer class and files it under the first
 * matching interface: transformer, comparator, estimater or converter. A transformer is skipped
 * when its destination is MYSQL or SQLSERVER, or either side is XML, and the matching Constant
 * flag is off.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.scanner.IScannerHandler;
import com.norrolix.common.scanner.TypeScannerHandler;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.core.transformer.convert.IConverter;
import com.norrolix.dts.core.transformer.estimate.IEstimater;

public class TransformerRegistryHandler implements IRegistryHandler {

	private static final Log log = LogFactory.getLog(TransformerScannerHandler.class);

	private TransformerRegistry transformerRegistry;

	class TransformerScannerHandler extends TypeScannerHandler {
		private TransformerRegistry transformerRegistry;

		public TransformerScannerHandler(TransformerRegistry transformerRegistry) {
			this.transformerRegistry = transformerRegistry;
		}

		@Override
		public Class<?> getTypeClass() {
			return IPluginer.class;
		}

		@Override
		public void classFound(Class<?> clazz) {
			try {
				// Each found class is instantiated by reflection. Any exception is logged and that
				// class is skipped, so scanning goes on.
				IPluginer pluginer = (IPluginer) ReflectUtil.newInstance(clazz);
				// The instanceof chain means a class implementing several plugin interfaces is
				// registered only under the first one tested.
				if (pluginer instanceof ITransformer) {
					// 根据配置决定是否需要加入某个目标的转换器
					if (pluginer != null && pluginer.getDestType() == DataSourceType.MYSQL && !Constant.SUPPORT_TO_MYSQL) {
						return;
					}
				    if (pluginer != null && pluginer.getDestType() == DataSourceType.SQLSERVER && !Constant.SUPPORT_TO_SQLSERVER) {
				        return;
				    }
				    if (pluginer != null && (pluginer.getDestType() == DataSourceType.XML || pluginer.getSourceType() == DataSourceType.XML) && !Constant.SUPPORT_XML) {
				        return;
				    }
					
					// Only transformers that pass all three flag checks reach the registry.
					transformerRegistry.addTransformer((ITransformer) pluginer);
				} else if (pluginer instanceof IComparator) {
					transformerRegistry.addComparator((IComparator) pluginer);
				} else if (pluginer instanceof IEstimater) {
					transformerRegistry.addEstimater((IEstimater) pluginer);
				} else if (pluginer instanceof IConverter) {
					transformerRegistry.addConverter((IConverter) pluginer);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

		}

	}

	public TransformerRegistryHandler() {
		// The registry is fetched once here, and every scanner handler made by this object feeds
		// that same instance.
		transformerRegistry = TransformerRegistry.getInstance();
	}

	@Override
	public IScannerHandler[] addBundle(Object bundle) {
		// A new scanner handler is made for each bundle, all writing to one registry.
		return new IScannerHandler[] { new TransformerScannerHandler(transformerRegistry) };
	}

	/**
	 * Nothing is removed from the registry when a bundle goes away, so its plugins stay
	 * registered.
	 */
	@Override
	public void removeBundle(Object bundle) {

	}

}
