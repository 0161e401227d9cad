package app.dialogs

typealias AlertBuilder = dialogs.AlertBuilder
