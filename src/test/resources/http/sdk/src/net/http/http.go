package http

type Server struct{ Addr string }

func Handle(pattern string, handler any)            {}
func HandleFunc(pattern string, handler any)        {}
func ListenAndServe(addr string, handler any) error { return nil }
func NewRequest(method, url string, body any)       {}
