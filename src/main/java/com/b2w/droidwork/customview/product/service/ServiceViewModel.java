/*
 * Wraps a Service and exposes its name, id, options and benefits. Each getter delegates straight
 * to the wrapped service, so it returns whatever that service holds at call time.
 */
package com.b2w.droidwork.customview.product.service;

import com.b2w.droidwork.model.b2wapi.productservice.Benefit;
import com.b2w.droidwork.model.b2wapi.productservice.Service;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;

import java.util.List;

public class ServiceViewModel {
	private Service service;

	public ServiceViewModel(Service service) {
		this.service = service;
	}

	public String getServiceName() {
		return service.getName();
	}
	
	public String getServiceId() {
		return service.getId();
	}

	public List<ServiceOption> getServiceOptions() {
		return service.getServiceOptions();
	}

	public List<Benefit> getBenefits() {
		return service.getBenefits();
	}

}
