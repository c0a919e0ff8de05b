/*
 * Event severities, declared from least to most severe, so ordinal comparisons order them.
 */
package com.velberia.shiyou.omnisdk.core.entity

enum class EventLevel { DEBUG, INFO, WARNING, ERROR, FATAL }
