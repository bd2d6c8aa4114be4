package com.ai.bmg.bcof.engine.api.service;

/**
 * The engine's description of the domain interface being invoked.
 */
public class DomainInterfaceModel {
}
