// SelvoLio's hybrid UI bundle for WebSquare pages: no UI modules.
